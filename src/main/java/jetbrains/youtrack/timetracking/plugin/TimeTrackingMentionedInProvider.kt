/*
 * Supplies "mentioned in" entries for an issue or an article from the work items that mention it.
 * Both overloads turn each mentioning work item into a pair of its owning issue and the work item
 * itself, each wrapped through XodusDatabase. The mapping runs lazily as the returned sequence is
 * consumed.
 */
package jetbrains.youtrack.timetracking.plugin

import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.MentionedIn
import jetbrains.charisma.persistent.MentionedInProvider
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.timetracking.gaprest.IssueWorkItem
import jetbrains.youtrack.timetracking.persistence.mentionedInWorkItems
import kotlinx.dnq.query.asSequence
import org.springframework.stereotype.Service

@Service
class TimeTrackingMentionedInProvider : MentionedInProvider {
    override fun loadMentionedInData(issue: XdIssue): Sequence<MentionedIn> {
        return issue.mentionedInWorkItems.asSequence().map {
            MentionedIn(
                XodusDatabase.wrap(Issue::class.java, it.issue.entity),
                XodusDatabase.wrap(IssueWorkItem::class.java, it.entity)
            )
        }
    }

    /**
     * Same pairing as the issue overload, starting from the work items that mention the article.
     */
    override fun loadMentionedInData(article: XdArticle): Sequence<MentionedIn> {
        return article.mentionedInWorkItems.asSequence().map {
            MentionedIn(
                XodusDatabase.wrap(Issue::class.java, it.issue.entity),
                XodusDatabase.wrap(IssueWorkItem::class.java, it.entity)
            )
        }
    }
}
