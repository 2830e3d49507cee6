/*
 * A no-argument function that always returns the IssueWorkItem class as a KClass.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.IssueWorkItem
import kotlin.reflect.KClass

internal object TimeTrackingActivityRestDocClosure1x1x5x1: () -> KClass<*> {
    override fun invoke() = IssueWorkItem::class
}
