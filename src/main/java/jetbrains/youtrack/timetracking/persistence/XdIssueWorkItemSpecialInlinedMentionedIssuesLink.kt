/*
 * Supplies, through invoke, a many-to-many link from XdIssueWorkItem to XdIssue. It holds the
 * opposite property, the database property names (which may be null) and both delete policies
 * until the link is built.
 */
package jetbrains.youtrack.timetracking.persistence

import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlin.reflect.KProperty1
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.link.XdManyToManyLink
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.util.entityTypeCompanion

/**
 * Builds the many-to-many link from a work item to its issues.
 */
class XdIssueWorkItemSpecialInlinedMentionedIssuesLink(
    private val oppositeLink: KProperty1<XdIssue, XdMutableQuery<XdIssueWorkItem>>,
    private val dbPropertyName: String?,
    private val dbOppositePropertyName: String?,
    private val onDelete: OnDeletePolicy,
    private val onTargetDelete: OnDeletePolicy
) : () -> XdManyToManyLink<XdIssueWorkItem, XdIssue> {

    /**
     * The target type comes from entityTypeCompanion on the reified XdIssue type, and the last
     * argument is a fixed false.
     */
    override fun invoke(): XdManyToManyLink<XdIssueWorkItem, XdIssue> {
        return XdManyToManyLink(
            entityTypeCompanion<XdIssue>(),
            oppositeLink,
            dbPropertyName,
            dbOppositePropertyName,
            onDelete,
            onTargetDelete,
            false
        )
    }
}
