/*
 * Supplies the global work type sorting as a REST entity: XdWorkTypeSorting.get() gives the stored
 * object, and XodusDatabase wraps its entity as WorkTypeSorting.
 */
package jetbrains.youtrack.timetracking.gaprest

import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.timetracking.persistence.XdWorkTypeSorting

// The global settings' WorkTypeSorting value
internal object GlobalTimeTrackingSettingsWorkTypeSortingValue : () -> WorkTypeSorting {
    override fun invoke(): WorkTypeSorting = XodusDatabase.wrap(WorkTypeSorting::class.java, XdWorkTypeSorting.get().entity)
}
