// Stand-in for YouTrack's "mentioned in" lists: the providers that say where an issue or an article is mentioned, the
// list built from them, and the REST article (GET /api/articles/{id}).
package jetbrains.charisma.persistent

import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.XdEntity

/** One place that mentions an issue or an article: [entity] (a work item, a comment) of [issue]. */
class MentionedIn(val issue: Issue, val entity: DatabaseEntity)

/** A plugin's part of the "mentioned in" lists. */
interface MentionedInProvider {
    fun loadMentionedInData(issue: XdIssue): Sequence<MentionedIn>
    fun loadMentionedInData(article: XdArticle): Sequence<MentionedIn>
}

/** Where [target] (an issue or an article) is mentioned, as far as the user may read, from every [MentionedInProvider]. */
fun mentionedIn(target: XdEntity): List<MentionedIn> =
    ServiceLocator.context?.getBeansOfType(MentionedInProvider::class.java)?.values.orEmpty().flatMap { provider ->
        when (target) {
            is XdIssue -> provider.loadMentionedInData(target)
            is XdArticle -> provider.loadMentionedInData(target)
            else -> emptySequence()
        }.filter { it.issue.isAccessible() && it.entity.isAccessible() }.toList()
    }

open class Article : DatabaseEntity() {
    override val xdEntity: XdArticle get() = XdArticle.wrap(entity)
    val idReadable: String get() = xdEntity.idReadable
    val summary: String? get() = xdEntity.summary
    val mentionedIn: List<MentionedIn> get() = mentionedIn(xdEntity)

    override fun isAccessible() = xdEntity.project.isAccessible(Operation.READ)
}
