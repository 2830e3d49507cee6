/*
 * Implements the period custom field type. An issue stores the value as an Int property named by
 * the prototype id, counted in minutes, and `workTimeSettings` converts between minutes and
 * `Period`. When a value is written with propagation on, the estimate or spent-time total is
 * recomputed for each ancestor in turn from its subtasks, and for spent time also from its work
 * items. A shared set of processed issue ids stops any ancestor from being recomputed twice. The
 * class also handles query filtering, range matching, sorting, parsing strings and registering the
 * period prefix tree.
 */
package jetbrains.youtrack.timetracking.periodField

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.common.PeriodFieldTypeExt
import jetbrains.charisma.customfields.complex.common.parser.CategorizedCustomField
import jetbrains.charisma.customfields.parser.EmptyCustomFieldTreeKey
import jetbrains.charisma.customfields.parser.OpenRangeTreeKey
import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.simple.common.SimpleCustomFieldType
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.query.PropertyEqual
import jetbrains.exodus.query.PropertyRange
import jetbrains.exodus.query.SortByProperty
import jetbrains.youtrack.api.customfields.FieldValueRenderer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.parser.api.PrefixIterableKey
import jetbrains.youtrack.parser.api.TreeKeyLocation
import jetbrains.youtrack.persistent.subtasks
import jetbrains.youtrack.persistent.userFriendlyFail
import jetbrains.youtrack.timetracking.periodFieldType
import jetbrains.youtrack.timetracking.parser.PeriodTreeKey
import jetbrains.youtrack.timetracking.periodField.parser.ParserPeriodField
import jetbrains.youtrack.timetracking.periodField.parser.PeriodFieldValue
import jetbrains.youtrack.timetracking.periodField.parser.PeriodPrefixIterable
import jetbrains.youtrack.timetracking.persistence.XdPeriodProjectCustomField
import jetbrains.youtrack.timetracking.persistence.calculateUnderEstimation
import jetbrains.youtrack.timetracking.persistence.listeners.collectValues
import jetbrains.youtrack.timetracking.persistence.shouldEditEstimate
import jetbrains.youtrack.timetracking.persistence.timeTrackingSettings
import jetbrains.youtrack.timetracking.persistence.workItems
import jetbrains.youtrack.timetracking.workTimeSettings

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.query

import org.joda.time.Period
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class PeriodFieldType(
        @Autowired emptyCustomFieldTreeKey: EmptyCustomFieldTreeKey,
        @Autowired openRangeTreeKey: OpenRangeTreeKey,
        @Autowired val periodTreeKey: PeriodTreeKey) : SimpleCustomFieldType<Period>(), PeriodFieldTypeExt {

    /**
     * The parser keys in the order empty value, period literal, open range.
     */
    val periodTreeKeys: Iterable<PrefixIterableKey<*>> = listOf<PrefixIterableKey<*>>(emptyCustomFieldTreeKey, periodTreeKey, openRangeTreeKey)

    override val valueClass: Class<*> = Period::class.java

    /**
     * Spring runs this after construction, so the name and localization id are set before the type
     * is used.
     */
    @PostConstruct
    fun setup() {
        name = "period"
        localizationId = "youtrack.customfieldtype.period"
    }

    /**
     * Matches on the stored minutes, and a null period passes null as the value to match.
     */
    override fun filterIssues(issues: XdQuery<XdIssue>, prototype: XdCustomFieldPrototype, value: Period?) =
            issues.query(PropertyEqual(prototype.id, (value)?.let { workTimeSettings.getMinutes(it) }))

    override fun getValue(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype): Period? =
        getValueInMinutes(issue, prototype)?.let {
            workTimeSettings.getPeriod(it)
        }

    override fun getValueRenderer(nullValueText: String): FieldValueRenderer =
            PeriodFieldValueRenderer(nullValueText)

    /**
     * Every value written through this path is propagated to the parents.
     */
    override fun doSetValue(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype, value: Period?) {
        setValueInMinutes(issue, prototype, (value)?.let { workTimeSettings.getMinutes(it) }, true)
    }

    override fun wrapValue(value: Any) = value as Period

    /**
     * The minutes are written first, so the delta compares the new value with the value recorded
     * before this transaction. For example, going from 30 to 90 gives a delta of 60, which
     * triggers a parent sync. Going from null to 0 gives a delta of 0, so nothing is synced.
     */
    fun setValueInMinutes(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype, minutes: Int?, propagate: Boolean, processed: MutableSet<String>? = null) {
        setMinutesToIssue(issue, prototype, minutes)
        // Only a real change of the value is propagated to the parent issues
        if (propagate && prototype is XdCustomFieldPrototype) {
            val delta = getDeltaInMinutes(issue, prototype, minutes)
            if (delta != 0) {
                syncParent(issue, prototype, processed ?: HashSet<String>())
            }
        }
    }

    /**
     * Returns null when the issue has no value for this field.
     */
    override fun getValueInMinutes(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype) = issue.entity.getProperty(prototype.id) as Int?

    private fun setMinutesToIssue(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype, minutes: Int?) {
        // A negative value is rejected through `userFriendlyFail`. For a removed issue the call
        // leaves out the issue.
        if (minutes != null && minutes < 0) {
            if (issue.isRemoved) {
                userFriendlyFail(localizer.localizedMsg("PeriodFieldType.Can_t_have_negative_period_field"))
            }
            userFriendlyFail(localizer.localizedMsg("PeriodFieldType.Can_t_have_negative_period_field"), issue)
        }
        PrimitiveAssociationSemantics.set(issue.entity, prototype.id, minutes)
    }

    /**
     * Sets this issue's total to the sum of its subtasks' values, plus the durations of its own
     * work items for spent time. For example, subtasks of 60 and 30 minutes plus a 15-minute work
     * item give 105. A total of zero is stored as null. The write propagates again, so the total
     * keeps moving up the hierarchy.
     */
    fun XdIssue.syncValues(prototype: XdCustomFieldPrototype, isSpentTime: Boolean, processed: MutableSet<String>? = null) {
        var newValue = prototype.collectValues(this.subtasks.asIterable())
        if (isSpentTime) {
            newValue += this.workItems.asSequence().fold(0) { acc, next -> acc + next.duration }
        }
        periodFieldType.setValueInMinutes(this, prototype, if (newValue > 0) newValue else null, true, processed)
        this.calculateUnderEstimation()
    }

    // Recalculates the parent's estimate or spent time from its subtasks and continues up the hierarchy
    private fun syncParent(child: XdIssue, prototype: XdCustomFieldPrototype, processed: MutableSet<String> = HashSet()) {
        // Each early return below ends the upward chain at this level.
        val childProject = child.getProject()

        // The field is not attached to the child's project.
        val childProjectField = prototype.getProjectCustomField(childProject) ?: return
        val childProjectTts = childProject.timeTrackingSettings
        val parent = child.parent ?: return

        // This parent was already updated in this propagation. This also stops the recursive call
        // below after the propagation inside `syncValues` has handled the same ancestor.
        if (processed.contains(parent.xdId))
            return

        val parentProject = parent.getProject()
        val parentProjectTts = parentProject.timeTrackingSettings

        // Totals are only kept for parents whose project has time tracking enabled.
        if (!parentProjectTts.enabled)
            return

        // The field counts as an estimate or spent time only if the child's project time tracking
        // settings name it as such.
        val isEstimate = childProjectTts.estimate == childProjectField
        val isSpentTime = childProjectTts.spentTime == childProjectField

        if (!isEstimate && !isSpentTime)
            return

        // The parent's project has no matching estimate or spent-time field to receive the total.
        if (isEstimate && parentProjectTts.estimate == null || isSpentTime && parentProjectTts.spentTime == null)
            return

        // An estimate-only field is not summed into a parent that should not have its estimate
        // edited.
        if (isEstimate && !parent.shouldEditEstimate() && !isSpentTime) {
            return
        }

        // Both ids are recorded so that later calls in this chain skip these issues.
        processed.add(child.xdId)
        parent.syncValues(prototype, isSpentTime, processed)
        processed.add(parent.xdId)
        syncParent(parent, prototype, processed)
    }

    private fun getDeltaInMinutes(issue: XdIssue, prototype: XdCustomFieldPrototype, newValue: Int?): Int {
        // The old value is read from the transient entity for the current transaction. A missing
        // value on either side counts as 0.
        val oldValue = PrimitiveAssociationSemantics.getOldValue(issue.entity as TransientEntity, prototype.id, null) as Int?
        return (newValue ?: 0) - (oldValue ?: 0)
    }

    companion object {

        /**
         * Orders parser values by their length in minutes. Pairs that are not both period values
         * compare as equal.
         */
        fun createComparator(): Comparator<Any> {
            return Comparator { o1, o2 ->
                if (o1 === o2) {
                    0
                } else if (o1 is PeriodFieldValue && o2 is PeriodFieldValue) {
                    workTimeSettings.let { it.getMinutes(o1.fieldValue) - it.getMinutes(o2.fieldValue) }
                } else {
                    0
                }
            }
        }
    }

    /**
     * The string is first read as a whole number of minutes, so "90" becomes a 90-minute period.
     * Otherwise the work time settings parse it, and a parse failure gives null.
     */
    override fun createValueFromString(value: String?): Period? {
        if (value == null) return null
        return (try {
            workTimeSettings.getPeriod(Integer.parseInt(value))
        } catch (e: NumberFormatException) {
            try {
                workTimeSettings.parse(value)
            } catch (e1: IllegalArgumentException) {
                null
            }
        })
    }

    override fun getCategorizedField(prototype: XdCustomFieldPrototype): CategorizedCustomField = ParserPeriodField(prototype)

    /**
     * Registers the period prefix tree as read-only under `periodTreeKey`, ordered by the minute
     * comparator.
     */
    override fun install() {
        prefixTrees.putReadOnlyTree(
                periodTreeKey,
                PeriodPrefixIterable(),
                TreeKeyLocation.NONE,
                TreeKeyLocation.NONE,
                PeriodFieldType.createComparator())
    }

    fun filterIssuesRange(issues: XdQuery<XdIssue>, left: Period, right: Period, prototype: XdAbstractCustomFieldPrototype): XdQuery<XdIssue> {
        val (lb, rb) = rangeOf(left, right)
        return issues.query(PropertyRange(prototype.id, lb, rb))
    }

    /**
     * Both bounds are inclusive, and an issue without a value never matches.
     */
    fun matchesRange(issue: XdIssue, left: Period, right: Period, prototype: XdCustomFieldPrototype): Boolean {
        val (lb, rb) = rangeOf(left, right)
        return getValueInMinutes(issue, prototype)?.let {
            val checkLeft = lb <= it
            val checkRight = rb >= it
            checkLeft && checkRight
        } ?: false
    }

    /**
     * A missing bound becomes the smallest or largest Int, which makes that side open. Reversed
     * bounds are swapped, so 120 and 60 give (60, 120).
     */
    private fun rangeOf(left: Period?, right: Period?): Pair<Int, Int> {
        val maybeLeft = left?.let(workTimeSettings::getMinutes) ?: Int.MIN_VALUE
        val maybeRight = right?.let(workTimeSettings::getMinutes) ?: Int.MAX_VALUE
        return if (maybeLeft > maybeRight) Pair(maybeRight, maybeLeft) else Pair(maybeLeft, maybeRight)
    }

    fun sort(issues: XdQuery<XdIssue>, asc: Boolean, prototype: XdCustomFieldPrototype): XdQuery<XdIssue> {
        // Sorts by the stored minutes in the requested direction.
        return issues.query(SortByProperty(null, prototype.id, asc))
    }

    override fun createProjectCustomField(project: XdProject, prototype: XdCustomFieldPrototype): XdProjectCustomField {
        return XdPeriodProjectCustomField.new(prototype, project)
    }

    /**
     * Accepts only `Period` values.
     */
    override fun canSetNotEmptyValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: Any): Boolean {
        return value is Period
    }

    fun isWriteAccessibleAccordingToTimeTracking(field: XdPeriodProjectCustomField): Boolean {
        return field.isWriteAccessible()
    }
}
