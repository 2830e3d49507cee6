// Stand-in for YouTrack's search API: fields, their filters and the values the query text stands for.
package jetbrains.youtrack.api.parser

import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.customfields.FieldValueRenderer
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.XdEntity
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.contains

// A field that a search query can name: its name, its values in an issue and how they are shown.
interface IField {
    val presentation: String get() = toString()
    val uniqueId: String get() = presentation
    val valueRenderer: FieldValueRenderer? get() = null
    fun getValues(issue: XdIssue, user: XdUser, grouping: DateGrouping): List<Any> = emptyList()
}

// A value of a field, as a query names it.
class FilterParam(val field: IField, val value: Any) {
    fun getDisplayNameWithoutMe(): String = field.valueRenderer?.render(value) ?: value.toString()
}

// An error in a query's text.
class ParseError(val message: String)

// A parsed search query: the issues it finds, and its errors.
class IssuesParseResult(val documents: XdQuery<XdIssue>, val parseErrors: List<ParseError>?) {
    fun matchesDocument(issue: XdIssue): Boolean = issue in documents
}

// A value read from the query text.
interface IFieldValue<out T> {
    val fieldValue: T
}

// Turns the values of a field into matches among entities of type T; null or false where the filter has no answer.
interface IFieldFilter<T : XdEntity> {
    fun acceptsFieldValue(context: ISearchContext, activity: ISearchContext.Activity, projects: Iterable<XdProject>, value: IFieldValue<*>): Boolean = false
    fun filter(value: IFieldValue<*>, context: ISearchContext): XdQuery<T>? = null
    fun matchesValue(entity: T, value: IFieldValue<*>?, context: ISearchContext): Boolean? = null
    fun getIssueRange(leftBound: IFieldValue<*>, rightBound: IFieldValue<*>, context: IContext): XdQuery<T>? = null
    fun matchesRange(entity: T, leftBound: IFieldValue<*>, rightBound: IFieldValue<*>, context: ISearchContext): Boolean? = null
    // Whether the filter answers `has:` for that field.
    fun matchesField(field: IField, fieldAlias: FieldAlias): Boolean = false
    fun filterHas(context: ISearchContext): XdQuery<T>? = null
    fun matchesHas(entity: T, context: ISearchContext): Boolean = false
}

// How date values are grouped in a query (by day, week, ...).
interface DateGrouping

// A name by which the query text may name a field; [primary] names the field as it is shown.
class FieldAlias(val ordinal: Int, val alias: String, val primary: Boolean, vararg val flags: AliasFlag) {
    constructor(ordinal: Int, alias: String, vararg flags: AliasFlag) : this(ordinal, alias, true, *flags)
}

// What an alias is used for: showing the field, filtering by it.
enum class AliasFlag {
    PRESENTATION,
    FILTER
}
