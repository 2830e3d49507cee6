/*
 * Defines a project custom field that holds period values and ties its editability to the
 * project's time tracking settings. The companion creates instances from a prototype and a
 * project. Edit checks and the updatable flag both rely on isWriteAccessible, which looks up
 * whether this field is the spent time field. Clearing values first removes the field from the
 * time tracking settings and flushes, and only then hands off to the base class.
 */
package jetbrains.youtrack.timetracking.persistence

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.simple.common.persistence.XdSimpleProjectCustomField
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.flush
import jetbrains.youtrack.core.l10n.LocalizationObject
import jetbrains.youtrack.core.l10n.LocalizedLogicException
import jetbrains.youtrack.core.persistent.issue.XdProject

import kotlinx.dnq.XdNaturalEntityType

@ApiClass
@ApiDoc("Represents a custom field in a project that stores a value as a period type.\n" +
        "We use org.joda.time.Period as a base class for period values.\n" +
        "While you can read the class documentation at\n" +
        "http://joda-time.sourceforge.net/apidocs/org/joda/time/Period.html,\n" +
        "please note that we support only class members which use the Period class and\n" +
        "primitive types like String and int.\n" +
        "@example\n" +
        "// to convert period to minutes (or other units) use get* methods:\n" +
        "var period = issue.fields.Estimation;\n" +
        "var minutes = !period ? 0 : (period.getMinutes() +\n" +
        "                             60 * (period.getHours() +\n" +
        "                                   8 * period.getDays()));\n" +
        "// to create Period instance, use toPeriod function from date-time module:\n" +
        "issue.fields.Estimation = dateTime.toPeriod(3 * 3600 * 1000); // 3h in ms\n" +
        "issue.fields.Estimation = dateTime.toPeriod('3h'); // short form\n" +
        "issue.fields.Estimation = dateTime.toPeriod('2w4d3h15m'); // full form")
class XdPeriodProjectCustomField(entity: Entity) : XdSimpleProjectCustomField(entity) {
    companion object : XdNaturalEntityType<XdPeriodProjectCustomField>("PeriodProjectCustomField", TransientStoreContainer) {
        fun new(prototype: XdCustomFieldPrototype,
                project: XdProject,
                init: (XdPeriodProjectCustomField.() -> Unit)? = null) = new() {
            this.init(prototype, project)
            nullValueText = "?"
        }.apply {
            init?.invoke(this)
        }
    }

    // The spent time field is calculated from work items while time tracking is enabled
    internal fun isWriteAccessible(): Boolean {
        val settings = project.getTimeTrackingSettings()
        // With tracking disabled, any period field is writable; with it enabled, only the field
        // set as spentTime is locked, so the estimate field stays editable.
        return !settings.enabled || settings.spentTime != this
    }

    internal fun clearTimeTrackingValues() {
        val settings = project.getTimeTrackingSettings()
        // Only the first matching branch runs; a field that is neither estimate nor spentTime
        // leaves the settings unchanged.
        when (this) {
            settings.estimate -> settings.estimate = null
            settings.spentTime -> settings.spentTime = null
        }
    }

    override fun clearValuesSafe() {
        // The settings reference is removed and flushed before the base clear runs.
        clearTimeTrackingValues()
        flush()
        super.clearValuesSafe()
    }

    override fun assertCanBeEdited() {
        // Base restrictions are checked first, so their exception takes precedence over the time
        // tracking one.
        super.assertCanBeEdited()
        if (!isWriteAccessible()) {
            throw LocalizedLogicException(LocalizationObject("PeriodProjectCustomField.You_can_t_edit_value_for_this_field_as_it_is_auto_calculated_due_to_time_tracking_settings"))
        }
    }

    override fun isUpdatable(): Boolean {
        // Short-circuits, so settings are read only when the base allows updates.
        return super.isUpdatable() && isWriteAccessible()
    }
}
