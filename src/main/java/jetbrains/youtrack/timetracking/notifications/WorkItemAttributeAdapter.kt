/*
 * Common view of a work item label, value and colours.
 */
package jetbrains.youtrack.timetracking.notifications

interface WorkItemAttributeAdapter {
    val name: String
    val value: String
    val backgroundColor: String
    val foregroundColor: String
}
