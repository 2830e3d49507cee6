/*
 * Tracks users mentioned in work items by pointing the shared work item mentions logic at each
 * item's mentionedUsers. It also handles user renames for those mentions.
 */
package jetbrains.youtrack.timetracking.parser

import jetbrains.charisma.parser.mention.UserMentionRenameHandler
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import kotlin.reflect.KProperty1
import kotlinx.dnq.query.XdMutableQuery
import org.springframework.stereotype.Component

@Component
class WorkItemUserMentionsProvider : WorkItemMentionsProvider<XdUser>(), UserMentionRenameHandler<XdIssue, XdIssueWorkItem> {
    override val mentionedProperty: KProperty1<XdIssueWorkItem, XdMutableQuery<XdUser>>
        get() = XdIssueWorkItem::mentionedUsers
}
