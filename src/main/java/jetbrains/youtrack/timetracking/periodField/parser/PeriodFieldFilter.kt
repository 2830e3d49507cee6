/*
 * Lets search queries on a period custom field match, range-filter and sort issues. It handles
 * PeriodFieldValue operands itself and passes any other value to CategorizedCustomFieldFilter.
 * Exact-value and range checks each come in two forms: one builds an XdQuery over all issues and
 * one tests a single issue. Both go through periodFieldType with this filter's prototype. Range
 * bounds may be open, and extractPeriod then substitutes a fixed floor or ceiling period.
 */
package jetbrains.youtrack.timetracking.periodField.parser

import jetbrains.charisma.customfields.complex.common.parser.CategorizedCustomFieldFilter
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.keyword.OpenRangeFieldValue
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.timetracking.periodFieldType
import jetbrains.youtrack.timetracking.workTimeSettings
import kotlinx.dnq.query.XdQuery
import org.joda.time.Period

open class PeriodFieldFilter(prototype: XdCustomFieldPrototype) : CategorizedCustomFieldFilter(prototype) {

    override fun getAcceptsOpenRange() = true

    override fun acceptsFieldValue(context: ISearchContext,
            activity: ISearchContext.Activity, projects: Iterable<XdProject>, value: IFieldValue<*>): Boolean {
        return value is PeriodFieldValue || super.acceptsFieldValue(context, activity, projects, value)
    }

    override fun filter(value: IFieldValue<*>, context: ISearchContext): XdQuery<XdIssue>? {
        return if (value is PeriodFieldValue) {
            periodFieldType.filterIssues(XdIssue.all, prototype, value.fieldValue)
        } else {
            super.filter(value, context)
        }
    }

    /**
     * Compares both periods as minute counts from workTimeSettings rather than field by field, so
     * periods written differently match when they give the same count. An issue with no value for
     * the field never matches.
     */
    override fun matchesValue(entity: XdIssue, value: IFieldValue<*>?, context: ISearchContext): Boolean? {
        if (value is PeriodFieldValue) {
            val fieldValue = value.fieldValue
            val issueFieldValue = periodFieldType.getValue(entity, prototype) ?: return false
            return workTimeSettings.getMinutes(fieldValue) == workTimeSettings.getMinutes(issueFieldValue)
        }
        return super.matchesValue(entity, value, context)
    }

    /**
     * Returns null unless each bound is a PeriodFieldValue or an open-range marker. A mixed pair
     * such as 2h..* becomes Period 2h to Period.minutes(Int.MAX_VALUE).
     */
    override fun getIssueRange(leftBound: IFieldValue<*>, rightBound: IFieldValue<*>, context: IContext): XdQuery<XdIssue>? {
        return if (leftBound.isAcceptableRangeType && rightBound.isAcceptableRangeType) {
            val left = leftBound.extractPeriod(true)
            val right = rightBound.extractPeriod(false)
            periodFieldType.filterIssuesRange(XdIssue.all, left, right, prototype)
        } else {
            null
        }
    }

    /**
     * Handles bounds the same way as getIssueRange, but tests one issue instead of building a
     * query.
     */
    override fun matchesRange(entity: XdIssue, leftBound: IFieldValue<*>, rightBound: IFieldValue<*>, context: ISearchContext): Boolean? {
        return if (leftBound.isAcceptableRangeType && rightBound.isAcceptableRangeType) {
            val left = leftBound.extractPeriod(true)
            val right = rightBound.extractPeriod(false)
            periodFieldType.matchesRange(entity, left, right, prototype)
        } else null
    }

    private val IFieldValue<*>.isAcceptableRangeType
        get() = this is PeriodFieldValue || this is OpenRangeFieldValue

    /**
     * Called only after isAcceptableRangeType has passed, so a non-period here is an open bound.
     * An open left side runs down to Period.ZERO and an open right side up to Int.MAX_VALUE
     * minutes.
     */
    private fun IFieldValue<*>.extractPeriod(leftBound: Boolean) = (this as? PeriodFieldValue)?.fieldValue
            ?: if (leftBound) Period.ZERO else Period.minutes(Int.MAX_VALUE)

    override fun doSort(entities: XdQuery<XdIssue>, asc: Boolean): XdQuery<XdIssue> {
        return periodFieldType.sort(entities, asc, prototype)
    }
}
