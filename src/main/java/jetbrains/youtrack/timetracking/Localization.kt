/*
 * Binds time tracking message keys to properties. localize0 gives parameterless messages, and
 * localize1 gives messages that take one argument, such as a field name. getId1 exposes the key
 * behind one of these messages.
 */
package jetbrains.youtrack.timetracking

import jetbrains.youtrack.api.l10n.LocalizationMessagesContainer
import jetbrains.youtrack.api.l10n.getId1
import jetbrains.youtrack.api.l10n.localize0
import jetbrains.youtrack.api.l10n.localize1

object Localization : LocalizationMessagesContainer {
    val periodToDays by localize0("converters.period_days")
    val periodToHours by localize0("converters.period_hours")
    val daysToPeriod by localize0("converters.days_period")
    val hoursToPeriod by localize0("converters.hours_period")

    val cannotParsePeriodValue by localize0("PeriodFieldType.Can_t_parse_period")

    val workItemCustomField by localize0("WorkTypeFieldValue.work_item_custom_field_type")

    val workItemCustomFieldPresentation by localize1("TimeTracking.work_item_custom_field")

    /**
     * The explicit type shows that a localize0 property is a function, which is called to get the
     * text.
     */
    val cannotUpdateWorkTimeSettingsWhileScalingInProgress: () -> String by localize0("Cannot_update_work_time_settings_while_scaling_in_progress")

    val emptyWorkItemCustomField: (name: Any) -> String by localize1("TimeTracking.work_item_custom_empty_field")
    val emptyWorkItemCustomFieldDescription: () -> String by localize0("TimeTracking.work_item_empty_field_description")
    /**
     * Object properties initialize from top to bottom, so this line stays below the delegate it
     * references.
     */
    val emptyWorkItemCustomFieldId = getId1(::emptyWorkItemCustomField)
}
