// Stand-in for YouTrack's mentions listener base: finds @login, issue ids and article ids in texts and keeps an entity's
// mentioned users, issues and articles (the store keeps the other ends).
package jetbrains.youtrack.persistent.mention

import jetbrains.youtrack.core.MemEntity
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.toList
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties

/** A text property of an entity type with its database name. */
class XdTextPropertyWrapper<T : XdEntity>(private val property: KProperty1<T, String?>, val dbName: String) {
    fun get(entity: T): String? = property.get(entity)
}

/** The users, issues and articles a text mentions: `@login`, `DEMO-1`, `DEMO-A-1`; unknown ones are plain text. */
class Mentions(val users: Set<XdUser>, val issues: Set<XdIssue>, val articles: Set<XdArticle>) {
    companion object {
        private val login = Regex("(?<![\\w.])@([\\w.\\-]*\\w)")
        private val issueId = Regex("(?<![\\w-])([A-Za-z][\\w]*-\\d+)(?![\\w-])")
        private val articleId = Regex("(?<![\\w-])([A-Za-z][\\w]*-A-\\d+)(?![\\w-])")

        fun find(texts: List<String?>): Mentions {
            val text = texts.filterNotNull().joinToString("\n")
            return Mentions(
                login.findAll(text).mapNotNull { XdUser.findUser(it.groupValues[1]) }.toSet(),
                issueId.findAll(text).mapNotNull { XdIssue.findByIdReadable(it.groupValues[1]) }.toSet(),
                articleId.findAll(text).mapNotNull { XdArticle.findByIdReadable(it.groupValues[1]) }.toSet())
        }
    }
}

abstract class AbstractMentionsListener {
    companion object {
        /**
         * Sets the mentioned users, issues and articles of [source] (its links `mentionedUsers`, `mentionedIssues`,
         * `mentionedArticles`, where it has them) to those its [texts] mention; its own [issue] is no mention.
         */
        fun updateMentioned(source: XdEntity, issue: XdIssue, texts: List<String?>) {
            val mentions = Mentions.find(texts)
            keep(source, "mentionedUsers", mentions.users)
            keep(source, "mentionedIssues", mentions.issues - issue)
            keep(source, "mentionedArticles", mentions.articles)
        }

        /** Drops the removed entities from [issue]'s "mentioned in" links. */
        fun denormalizeMentions(issue: XdIssue) {
            val entity = issue.entity as MemEntity
            entity.links.filterKeys { it.startsWith("mentionedIn") }.forEach { (name, targets) ->
                targets.filter { it.isRemoved }.forEach { entity.deleteLink(name, it) }
            }
        }

        private fun keep(source: XdEntity, name: String, wanted: Set<XdEntity>) {
            @Suppress("UNCHECKED_CAST")
            val link = source::class.memberProperties.firstOrNull { it.name == name }
                ?.let { (it as KProperty1<XdEntity, *>).get(source) } as? XdMutableQuery<XdEntity> ?: return
            val current = link.toList()
            current.filter { it !in wanted }.forEach { link.remove(it) }
            wanted.filter { it !in current }.forEach { link.add(it) }
        }
    }
}
