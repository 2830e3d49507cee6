/*
 * Builds the log message for a failure while closing the work-items listener.
 */
package jetbrains.youtrack.timetracking.liveupdate

import jetbrains.exodus.database.TransientEntityStore

internal class WorkItemsListenerContainerCloseErrorMessage(private val store: TransientEntityStore) : () -> Any? {
    override fun invoke(): Any? {
        // Builds the text lazily and adds the location of the persistent store.
        return "Exception while closing listener for timeSheetPage and store ${store.persistentStore.location} "
    }
}
