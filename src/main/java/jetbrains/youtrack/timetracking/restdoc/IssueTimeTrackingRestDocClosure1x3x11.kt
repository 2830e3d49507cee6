/*
 * Read-only property reference that reads textPreview from an IssueWorkItem.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.IssueWorkItem

import kotlin.jvm.internal.PropertyReference1Impl

object IssueTimeTrackingRestDocClosure1x3x11 : PropertyReference1Impl(IssueWorkItem::class.java, "textPreview", "getTextPreview()Ljava/lang/String;", 0) {
    /**
     * The unchecked cast fails for null or for any receiver that is not an IssueWorkItem.
     */
    override operator fun get(receiver: Any?) = (receiver as IssueWorkItem).textPreview
}
