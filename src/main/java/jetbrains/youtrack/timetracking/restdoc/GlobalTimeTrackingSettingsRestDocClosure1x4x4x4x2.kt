/*
 * Captures a work item type ID and returns it unchanged on each call.
 */
package jetbrains.youtrack.timetracking.restdoc

class GlobalTimeTrackingSettingsRestDocClosure1x4x4x4x2(private val workItemTypeId: String) : () -> String {
    override fun invoke() = workItemTypeId
}
