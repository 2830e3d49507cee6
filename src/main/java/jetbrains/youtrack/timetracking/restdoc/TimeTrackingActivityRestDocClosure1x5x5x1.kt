/*
 * Returns the IssueWorkItem class reference on every call, takes no arguments and keeps no state.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.IssueWorkItem
import kotlin.reflect.KClass

internal object TimeTrackingActivityRestDocClosure1x5x5x1 : Function0<KClass<*>> {
    override fun invoke(): KClass<*> = IssueWorkItem::class
}
