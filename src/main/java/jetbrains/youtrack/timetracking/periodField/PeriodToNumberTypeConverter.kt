/*
 * Shared base of all period-to-number converters, which links a prototype's type change to the
 * time tracking settings. assertCanConvert refuses the change while any enabled settings use the
 * prototype for estimate or spent time. unsafeConvert detaches the prototype from every settings
 * record, enabled or not, before the superclass converts it. Both subclass families inherit this
 * check and cleanup.
 */
package jetbrains.youtrack.timetracking.periodField

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.simple.common.SimpleTypeConverter
import jetbrains.youtrack.core.l10n.LocalizationObject
import jetbrains.youtrack.core.l10n.LocalizedLogicException
import jetbrains.youtrack.timetracking.persistence.XdPeriodProjectCustomField
import jetbrains.youtrack.timetracking.persistence.XdTimeTrackingSettings
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.iterator
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.matches
import kotlinx.dnq.query.query
import kotlinx.dnq.query.union

abstract class PeriodToNumberTypeConverter : SimpleTypeConverter() {
    // Prototypes of the estimate and spent time fields of enabled time tracking settings can't change their type
    override fun assertCanConvert(prototype: XdCustomFieldPrototype) {
        // The superclass checks run first, so their errors come before the time-tracking error.
        super.assertCanConvert(prototype)
        // The estimate and spent-time fields are collected from enabled settings only, merged with
        // a union, and then mapped to their distinct prototypes.
        val prototypesUsedForTimeTracking = XdTimeTrackingSettings.query(XdTimeTrackingSettings::enabled eq true)
                .mapDistinct { it.estimate }
                .union(XdTimeTrackingSettings.query(XdTimeTrackingSettings::enabled eq true)
                        .mapDistinct { it.spentTime })
                .mapDistinct { it.prototype }
        if (prototypesUsedForTimeTracking.contains(prototype)) {
            throw LocalizedLogicException(LocalizationObject("PeriodToNumberTypeConverter.Can_t_change_type_for_prototype_as_it_is_used_in_time_tracking"))
        }
    }

    /**
     * Disabled settings pass the check above but may still point at this prototype, so every
     * matching record is cleared here.
     */
    override fun unsafeConvert(prototype: XdCustomFieldPrototype): XdCustomFieldPrototype {
        // These settings reference the project field, so the match goes through its prototype; the
        // estimate is set to null before the field stops being a period.
        for (tts in XdTimeTrackingSettings.query(XdTimeTrackingSettings::estimate matches (XdPeriodProjectCustomField::prototype eq prototype))) { tts.estimate = null }
        for (tts in XdTimeTrackingSettings.query(XdTimeTrackingSettings::spentTime matches (XdPeriodProjectCustomField::prototype eq prototype))) { tts.spentTime = null }
        // The references are cleared before the superclass converts, so no settings record is left
        // pointing at the converted field.
        return super.unsafeConvert(prototype)
    }
}
