/*
 * Implements a no-argument function that builds a many-to-many link from XdIssueWorkItem to
 * XdArticle, so the link is created only when the function is called. The constructor values are
 * stored and passed through unchanged.
 */
package jetbrains.youtrack.timetracking.persistence

import jetbrains.youtrack.core.persistent.article.XdArticle
import kotlin.reflect.KProperty1
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.link.XdManyToManyLink
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.util.entityTypeCompanion

/**
 * Builds the many-to-many link from a work item to its articles.
 */
class XdIssueWorkItemSpecialInlinedMentionedArticlesLink(
    private val oppositeLink: KProperty1<XdArticle, XdMutableQuery<XdIssueWorkItem>>,
    private val dbPropertyName: String?,
    private val dbOppositePropertyName: String?,
    private val onDelete: OnDeletePolicy,
    private val onTargetDelete: OnDeletePolicy
) : () -> XdManyToManyLink<XdIssueWorkItem, XdArticle> {

    /**
     * Each call constructs a new link object and nothing is cached here, so a caller that needs
     * one shared link must keep the result.
     */
    override fun invoke(): XdManyToManyLink<XdIssueWorkItem, XdArticle> {
        return XdManyToManyLink(
            entityTypeCompanion<XdArticle>(),
            oppositeLink,
            dbPropertyName,
            dbOppositePropertyName,
            onDelete,
            onTargetDelete,
            false
        )
    }
}
