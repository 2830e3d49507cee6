/*
 * Exposes the application's work time settings over REST: first day of week, days a week,
 * working-day length in minutes and as formatted text, and working days as weekday ordinals. Reads
 * and writes go through property delegates onto the persistent XdWorkTimeSettings entity, and the
 * formatted day length parses back into the same minutes field. An update is refused while scaling
 * is running, then applies working days, then day length. If the day length changes and the
 * request asks for scaling, it creates a rescale job holding the old and new minutes.
 */
package jetbrains.youtrack.timetracking.gaprest

import javax.ws.rs.BadRequestException
import jetbrains.charisma.executor.userJobTypeMapping
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.integer
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.api.timeTracking.timeTrackingProvider
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.filters.gapRequest
import jetbrains.youtrack.timetracking.Localization
import jetbrains.youtrack.timetracking.periodValueService
import jetbrains.youtrack.timetracking.persistence.XdWorkTimeSettings
import jetbrains.youtrack.timetracking.persistence.job.XdRescalePeriodValuesJob
import jetbrains.youtrack.timetracking.persistence.toMinutes
import jetbrains.youtrack.timetracking.persistence.toPeriod
import jetbrains.youtrack.timetracking.plugin.WeekDays
import jetbrains.youtrack.timetracking.scaleService
import jetbrains.youtrack.timetracking.workTimeSettings
import kotlinx.dnq.query.isNotEmpty
import org.joda.time.Period
import kotlin.reflect.KProperty

@RestPublic
open class WorkTimeSettings : DatabaseEntity() {
    override val xdEntity: XdWorkTimeSettings by entityDelegate()

    /**
     * Not stored with these settings; read from application metadata on every access.
     */
    open val firstDayOfWeek: Int
        get() = xdApplicationMetaData.defaultFirstDayOfWeek

    open val daysAWeek: Int by integer()

    var minutesADay: Int by integer()

    @RestInternal
    var minutesADayPresentation: String by delegate { MinutesADayPresentationDelegate }

    var workDays: List<Int> by delegate { WorkDaysDelegate }

    @RestInternal
    open var performScale: Boolean by delegate()

    /**
     * ScaleExamples is a read-only property. It is only used when GaP request has parameter `newHoursADay`.
     */
    @RestInternal
    open val scaleExamples: List<ScaleExample>? by readOnlyDelegate {
        // Computed only when the request carries newHoursADay, otherwise null; the parameter is
        // parsed as a duration and turned into minutes.
        gapRequest?.getParameter("newHoursADay")?.let { newHoursADayStr ->
            val newHoursADayMinutes = asMinutes(newHoursADayStr)
            // Two fixed samples; how much "1d" is worth depends on the currently stored day
            // length.
            listOf(
                    "1d".toScaleExample(newHoursADayMinutes),
                    "1d2h".toScaleExample(newHoursADayMinutes),
            )
        }
    }

    /**
     * True if the scale service is busy or this entity still has an unfinished job; updateFrom
     * rejects changes while it holds.
     */
    @RestInternal
    open val isScaling: Boolean
        get() = scaleService.isScaling || userJobTypeMapping.getUnfinishedJobsForEntity(xdEntity).isNotEmpty

    /**
     * Only users with ADMIN_UPDATE_APP may update, while isAccessible lets anyone read.
     */
    override fun canUpdate(): Boolean {
        return security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP)
    }

    override fun isAccessible(): Boolean = true

    override fun updateFrom(that: Entity) {
        if (isScaling) {
            throw BadRequestException(Localization.cannotUpdateWorkTimeSettingsWhileScalingInProgress())
        }

        // Working days are applied and checked for emptiness before the day length is touched.
        this.apply(that, WorkTimeSettings::workDays)
        if (workDays.isEmpty()) {
            throw BadRequestException(localizer.localizedMsg("WorkTimeSettings.emptyDays"))
        }

        // The old value is captured before both fields are applied; the presentation setter also
        // writes minutesADay, so when it is applied it runs last and its value is the one kept.
        val oldMinutesADay = minutesADay
        this.apply(that, WorkTimeSettings::minutesADay)
        this.apply(that, WorkTimeSettings::minutesADayPresentation)
        val newMinutesADay = minutesADay

        // A job is created only for a real change with performScale supplied and true, e.g. 480 to
        // 420 gives oldMinutesADay 480 and updatedMinutesADay 420; the cast treats the source as a
        // WorkTimeSettings.
        if (oldMinutesADay != newMinutesADay && that.provides(WorkTimeSettings::performScale) && (that as WorkTimeSettings).performScale) {
            XdRescalePeriodValuesJob.new {
                this.oldMinutesADay = oldMinutesADay
                this.updatedMinutesADay = newMinutesADay
            }.onCreate()
        }
    }

    companion object {
        /**
         * Exposes the working days as ordinals of [WeekDays].
         */
        object WorkDaysDelegate : PropertyDelegate<WorkTimeSettings, List<Int>>() {
            override fun getValue(thisRef: WorkTimeSettings, property: KProperty<*>): List<Int> {
                // Stored as WeekDays values, returned as their ordinals.
                return thisRef.xdEntity.worksDaysOfWeek.map { it.ordinal }
            }

            override fun setValue(thisRef: WorkTimeSettings, property: KProperty<*>, value: List<Int>) {
                val weekDays = WeekDays.values()
                thisRef.xdEntity.apply {
                    // Each integer indexes WeekDays.values(), so an ordinal outside that range
                    // throws.
                    worksDaysOfWeek = value.map { it -> weekDays[it] }
                }
            }

        }

        /**
         * Exposes the length of a working day as a formatted period.
         */
        object MinutesADayPresentationDelegate : PropertyDelegate<WorkTimeSettings, String>() {
            override fun getValue(thisRef: WorkTimeSettings, property: KProperty<*>): String {
                // The minutes are normalized and then printed with the period value service's full
                // format.
                return Period.minutes(thisRef.minutesADay).stringRepresentation()
            }

            override fun setValue(thisRef: WorkTimeSettings, property: KProperty<*>, value: String) {
                thisRef.minutesADay = asMinutes(value)
            }
        }

        /**
         * Parses the text, normalizes the period and returns its total in standard minutes.
         */
        private fun asMinutes(s: String): Int = timeTrackingProvider.parse(s).normalizedStandard().toStandardMinutes().minutes

        private fun Period.stringRepresentation(): String = periodValueService.fullFormat(normalizedStandard())

        /**
         * Scales the parsed sample from the stored day length to the new one and formats both the
         * original and the scaled minutes using the new day length and the stored days a week.
         */
        private fun String.toScaleExample(newMinutesADay: Int): ScaleExample {
            val minutes = timeTrackingProvider.parse(this).toMinutes()
            val oldMinutesADay = workTimeSettings.minutesADay
            val minutesWithScale = scaleService.scaleValues(minutes, oldMinutesADay, newMinutesADay)
            return ScaleExample(
                    this,
                    minutes,
                    minutesWithScale,
                    minutesWithScale.toPeriod(workTimeSettings.daysAWeek, newMinutesADay).stringRepresentation(),
                    minutes.toPeriod(workTimeSettings.daysAWeek, newMinutesADay).stringRepresentation()
            )
        }
    }
}
