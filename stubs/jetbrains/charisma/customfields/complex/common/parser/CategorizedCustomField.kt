// Stand-in for YouTrack's custom-field search: the search field of a custom field and its filter.
package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.charisma.customfields.parser.baseCustomFieldValueComparator
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.parser.DateGrouping
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldFilter
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.parser.api.PrefixIterableKey
import kotlinx.dnq.query.XdQuery

// The search field of one custom field prototype; its type says which trees hold its values.
abstract class CategorizedCustomField(private val field: XdCustomFieldPrototype) : IField {
    abstract val fieldFilter: IFieldFilter<XdIssue>

    fun getPrototype(): XdCustomFieldPrototype = field

    abstract fun getTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>>

    abstract fun getCustomFieldType(): CustomFieldType<*, *>

    // The query value for a raw field value.
    abstract fun findKeyWord(it: Any, grouping: DateGrouping?): IFieldValue<*>

    open fun getFieldValuesComparator(): Comparator<IFieldValue<*>> = baseCustomFieldValueComparator
}

// Matches issues by the values of one custom field. The stand-in base knows no values of its own:
// a subclass handles the values of its field type.
abstract class CategorizedCustomFieldFilter(val prototype: XdCustomFieldPrototype) : IFieldFilter<XdIssue> {

    open fun getAcceptsOpenRange(): Boolean = false

    override fun acceptsFieldValue(context: ISearchContext, activity: ISearchContext.Activity,
            projects: Iterable<XdProject>, value: IFieldValue<*>): Boolean = false

    override fun filter(value: IFieldValue<*>, context: ISearchContext): XdQuery<XdIssue>? = null

    override fun matchesValue(entity: XdIssue, value: IFieldValue<*>?, context: ISearchContext): Boolean? = null

    override fun getIssueRange(leftBound: IFieldValue<*>, rightBound: IFieldValue<*>, context: IContext): XdQuery<XdIssue>? = null

    override fun matchesRange(entity: XdIssue, leftBound: IFieldValue<*>, rightBound: IFieldValue<*>, context: ISearchContext): Boolean? = null

    abstract fun doSort(entities: XdQuery<XdIssue>, asc: Boolean): XdQuery<XdIssue>
}
