/*
 * Adapts the shared bidirectional-mentions refactoring to work items. It names the article and
 * issue properties that hold the back-links. It also supplies the query of work items to process,
 * which keeps only items that mention at least one issue or article. Work items without mentions
 * are never visited.
 */
package jetbrains.youtrack.timetracking.refactorings

import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.refactoring.RefactoringBidirectionalMentions
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.mentionedInWorkItems
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.filter

class RefactoringTimeTrackingBidirectionalMentions : RefactoringBidirectionalMentions<XdIssueWorkItem>() {
    override val backwardArticleProperty = XdArticle::mentionedInWorkItems
    override val backwardIssueProperty = XdIssue::mentionedInWorkItems
    override val mentionProviders: XdQuery<XdIssueWorkItem>
        get() = XdIssueWorkItem.filter {
            isNotEmpty(it.mentionedIssues) or isNotEmpty(it.mentionedArticles)
        }
}
