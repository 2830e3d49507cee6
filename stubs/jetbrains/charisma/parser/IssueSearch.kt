// Stand-in for YouTrack's issue search: reads the query language. A term is `name: value`, `name: a .. b` (`?` for
// an open end) or `has: name`; a value of several words is written in braces; other words are searched in the issues'
// summaries, descriptions and work items' text. The field is found by its alias, the value in the field's trees, and
// the field's filter gives the issues; terms are intersected, and only the issues the user may read are found.
package jetbrains.charisma.parser

import jetbrains.charisma.keyword.OpenRangeFieldValue
import jetbrains.charisma.keyword.predefinedFieldHas
import jetbrains.charisma.parser.filter.BaseFieldNode
import jetbrains.charisma.parser.filter.XdEntityFieldValue
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.parser.IFieldFilter
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.search.WorkItemsTextProvider
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.XdQueryImpl
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.union

/** A mistake in a query's text; its message names the unknown field or value. */
class QueryParseException(message: String) : Exception(message)

object issueSearch {
    private val tokens = Regex("\\{[^}]*}?|:|[^\\s:{]+")
    private val textWords = Regex("[\\p{L}\\p{N}]+")

    /** A field's term, or (no node) the words before the first term. */
    private class Term(val node: BaseFieldNode<*>?) {
        val tokens = ArrayList<String>()
    }

    /** The reported issues (not drafts) that [query] finds for the user of [context]. */
    fun find(query: String, context: ISearchContext): XdQuery<XdIssue> {
        var result: XdQuery<XdIssue> = XdIssue.all()
        val words = ArrayList<String>()
        for (term in terms(query, context)) {
            if (term.node == null) words += term.tokens else result = result intersect issuesOf(term.node, term.tokens, context, words)
        }
        words.forEach { result = result intersect issuesWithText(unbrace(it)) }
        val found = result
        return XdQueryImpl(XdIssue) { found.entities().filter { !XdIssue.wrap(it).isDraft && isAccessible(XdIssue.wrap(it), Operation.READ, context.currentUser) } }
    }

    /** The tokens of [text]: words, `{...}` values and colons. */
    fun tokens(text: String): List<String> = tokens.findAll(text).map { it.value }.toList()

    fun unbrace(token: String) = token.removePrefix("{").removeSuffix("}").trim()

    private fun text(tokens: List<String>) = tokens.joinToString(" ") { unbrace(it) }

    /** Splits the query at its colons: the words before a colon that are a field's alias start its term. */
    private fun terms(query: String, context: ISearchContext): List<Term> {
        val terms = arrayListOf(Term(null))
        val pending = ArrayList<String>()
        for (token in tokens(query)) {
            if (token != ":") {
                pending += token
                continue
            }
            val size = (pending.size downTo 1).firstOrNull { searchFields.findField(text(pending.takeLast(it)), context) != null }
                ?: throw QueryParseException("Unknown search field: ${text(pending).ifEmpty { ":" }}")
            terms.last().tokens += pending.dropLast(size)
            terms += Term(searchFields.findField(text(pending.takeLast(size)), context))
            pending.clear()
        }
        terms.last().tokens += pending
        return terms
    }

    /** The issues of one term; the words after its value go to [words]. */
    private fun issuesOf(node: BaseFieldNode<*>, tokens: List<String>, context: ISearchContext, words: MutableList<String>): XdQuery<XdIssue> {
        val alias = node.alias.alias
        if (tokens.isEmpty()) throw QueryParseException("No value given for $alias")
        if (node.field === predefinedFieldHas) {
            val size = (tokens.size downTo 1).firstOrNull { searchFields.findField(text(tokens.take(it)), context) != null }
                ?: throw QueryParseException("Unknown search field: ${unbrace(tokens[0])}")
            words += tokens.drop(size)
            val field = searchFields.findField(text(tokens.take(size)), context)!!
            return searchFields.filterOf(field.field)?.takeIf { it.matchesField(predefinedFieldHas, field.alias) }?.filterHas(context)
                ?: throw QueryParseException("$alias: cannot be used with ${field.alias.alias}")
        }
        val filter = searchFields.filterOf(node.field) ?: throw QueryParseException("$alias cannot be searched")
        val rangeAt = tokens.indexOf("..")
        if (rangeAt == 0) throw QueryParseException("No value given for $alias")
        val left = if (rangeAt > 0) values(node, filter, tokens.take(rangeAt), context) else emptyList()
        val rest = if (rangeAt > 0) tokens.drop(rangeAt + 1) else tokens
        if (rangeAt > 0 && rest.isEmpty()) throw QueryParseException("No end given for the range of $alias")
        val size = (rest.size downTo 1).firstOrNull { values(node, filter, rest.take(it), context).isNotEmpty() }
            ?: throw QueryParseException("Unknown value for $alias: ${unbrace(rest[0])}")
        if (rangeAt > 0 && left.isEmpty()) throw QueryParseException("Unknown value for $alias: ${text(tokens.take(rangeAt))}")
        words += rest.drop(size)
        val right = values(node, filter, rest.take(size), context)
        val parts = if (rangeAt > 0) left.flatMap { l -> right.map { r -> filter.getIssueRange(l, r, context) } } else right.map { filter.filter(it, context) }
        return parts.map { it ?: XdIssue.emptyQuery() }.reduce { a, b -> a.union(b) }
    }

    /** The values in the field's trees for [tokens] that its filter accepts (or that end a range). */
    private fun values(node: BaseFieldNode<*>, filter: IFieldFilter<XdIssue>, tokens: List<String>, context: ISearchContext): List<IFieldValue<*>> =
        searchFields.findValues(node.field, text(tokens), context).filter {
            (it is OpenRangeFieldValue || filter.acceptsFieldValue(context, ISearchContext.Activity.SEARCH, context.projects ?: emptyList(), it)) &&
                (it !is XdEntityFieldValue<*> || it.isAccessible(context, context.currentUser) && it.matchesContext(context))
        }

    /** The issues whose summary, description or work items' text has the words of [phrase] in a row. */
    private fun issuesWithText(phrase: String): XdQuery<XdIssue> {
        val wanted = textWords.findAll(phrase.lowercase()).joinToString(" ") { it.value }
        val workItemsText = ServiceLocator.getBean("workItemsTextProvider") as WorkItemsTextProvider
        return XdQueryImpl(XdIssue) {
            XdIssue.all().entities().filter { entity ->
                val issue = XdIssue.wrap(entity)
                val all = listOf(issue.summary, issue.description, workItemsText.getWorkItemsText(issue)).joinToString(" ").lowercase()
                " ${textWords.findAll(all).joinToString(" ") { it.value }} ".contains(" $wanted ")
            }
        }
    }
}
