// Stand-in for YouTrack's data migrations ("refactorings"): the plugins' lists of them, each applied once at start and
// marked applied in the database, and the base of the migration that rebuilds the backward links of mentions.
package jetbrains.youtrack.refactoring

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.transactional
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.toList
import kotlinx.dnq.toXd
import kotlinx.dnq.xdStringProp
import mu.KotlinLogging
import org.springframework.context.ApplicationContext
import kotlin.reflect.KProperty1

private val logger = KotlinLogging.logger("refactoring")

/** The record of a migration applied to this database. */
class XdAppliedRefactoring(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdAppliedRefactoring>("AppliedRefactoring", TransientStoreContainer)

    var name by xdStringProp()
}

abstract class XdRefactoring {
    open val name: String get() = javaClass.name

    abstract fun apply()

    fun markApplied() {
        XdAppliedRefactoring.new { name = this@XdRefactoring.name }
    }
}

/** A plugin's migrations, in the order they are applied. */
class RefactoringList {
    var refactorings: List<XdRefactoring> = emptyList()
}

/** Applies, each in a transaction, the migrations of the [RefactoringList] beans that this database has not had yet. */
fun applyRefactorings(context: ApplicationContext) {
    context.getBeansOfType(RefactoringList::class.java).values.flatMap { it.refactorings }.forEach { refactoring ->
        val applied = transactional { XdAppliedRefactoring.all().asSequence().any { it.name == refactoring.name } }
        if (!applied) {
            transactional { refactoring.apply() }
            logger.info { "Refactoring applied: ${refactoring.name}" }
        }
    }
}

/** Puts each mention source of [mentionProviders] into the backward links of the issues and articles it mentions. */
abstract class RefactoringBidirectionalMentions<T : XdEntity> : XdRefactoring() {
    abstract val backwardArticleProperty: KProperty1<XdArticle, XdMutableQuery<T>>
    abstract val backwardIssueProperty: KProperty1<XdIssue, XdMutableQuery<T>>
    abstract val mentionProviders: XdQuery<T>

    override fun apply() {
        mentionProviders.toList().forEach { source ->
            source.entity.getLinks("mentionedIssues").forEach { backwardIssueProperty.get(it.toXd()).add(source) }
            source.entity.getLinks("mentionedArticles").forEach { backwardArticleProperty.get(it.toXd()).add(source) }
        }
        markApplied()
    }
}
