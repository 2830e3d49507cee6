/*
 * A Spring component that adds articles to the shared work item mention handling: it names the
 * work item property that holds mentioned articles and the article entity type, and it also acts
 * as the rename handler for project documents mentioned from issue work items.
 */
package jetbrains.youtrack.timetracking.parser

import jetbrains.charisma.parser.mention.ProjectDocumentMentionRenameHandler
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem

import kotlin.reflect.KProperty1

import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdMutableQuery

import org.springframework.stereotype.Component

@Component
open class WorkItemArticleMentionsProvider() : WorkItemMentionsProvider<XdArticle>(), ProjectDocumentMentionRenameHandler<XdIssue, XdIssueWorkItem, XdArticle> {
    override val mentionedProperty: KProperty1<XdIssueWorkItem, XdMutableQuery<XdArticle>> get() = XdIssueWorkItem::mentionedArticles
    override val targetType: XdEntityType<XdArticle> get() = XdArticle
}
