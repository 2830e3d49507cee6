/*
 * Lets mention rename handling find and rewrite the work item descriptions that mention an entity.
 * A subclass names the link from a work item to the entities it mentions. findMentioning scans
 * every work item for the target in that link, and getText and setText read and replace the
 * description.
 */
package jetbrains.youtrack.timetracking.parser

import jetbrains.charisma.parser.mention.MentionRenameHandler
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import kotlin.reflect.KProperty1
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.contains

/** The work items whose text mentions an entity of type [T] through [mentionedProperty]; their text is the description. */
abstract class WorkItemMentionsProvider<T : XdEntity> : MentionRenameHandler<XdIssue, XdIssueWorkItem, T> {
    abstract val mentionedProperty: KProperty1<XdIssueWorkItem, XdMutableQuery<T>>

    override fun findMentioning(target: T): Sequence<XdIssueWorkItem> =
            XdIssueWorkItem.all().asSequence().filter { target in mentionedProperty.get(it) }

    override fun getText(source: XdIssueWorkItem): String? = source.description

    override fun setText(source: XdIssueWorkItem, text: String?) {
        source.description = text
    }
}
