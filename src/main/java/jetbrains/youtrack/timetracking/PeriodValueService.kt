/*
 * Turns durations into display strings for time tracking. Minute counts go through format(), which
 * picks a fixed-layout formatter from the logged-in user's period format setting. When that
 * setting is absent or matches no branch, it uses a Joda-Time PeriodFormatter built from localized
 * week, day, hour and minute labels. Those formatters are built lazily and cached per locale.
 * Search periods use a second cache whose formatters cover years through hours but not minutes.
 */
package jetbrains.youtrack.timetracking

import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

import jetbrains.charisma.service.userProfileService
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.timetracking.persistence.XdPeriodFieldFormat
import jetbrains.youtrack.timetracking.persistence.XdWorkTimeSettings
import jetbrains.youtrack.timetracking.persistence.toMinutes
import jetbrains.youtrack.timetracking.persistence.toPeriod
import jetbrains.youtrack.timetracking.plugin.profile.timeTrackingProfileService

import org.joda.time.Period
import org.joda.time.format.PeriodFormatter
import org.joda.time.format.PeriodFormatterBuilder
import org.springframework.stereotype.Service

@Service
class PeriodValueService {
    /**
     * Kotlin's getOrPut on a ConcurrentMap may run the builder more than once when a locale is
     * first requested concurrently, but only one result is kept and returned to every caller.
     */
    private var formatters = ConcurrentHashMap<Locale, PeriodFormatter>()
    private var searchFormatters = ConcurrentHashMap<Locale, PeriodFormatter>()

    // Null when nobody is logged in; format() then falls back to the locale formatter.
    private fun getProfilePeriodFormat(): XdPeriodFieldFormat? {
        return transactional {
            val loggedInUser = loggedInUserOrNull
            if (loggedInUser != null) {
                timeTrackingProfileService.getTimeTrackingProfile(loggedInUser).periodFormat
            } else {
                null
            }
        }
    }

    /**
     * Runs inside a transaction and is evaluated on every call that leaves out a locale argument.
     */
    private fun getProfileLocale(): Locale = transactional {
        userProfileService.getGeneralUserProfile(loggedInUserOrNull).locale
    }

    /**
     * Default arguments are evaluated only when omitted, so callers passing both values skip the
     * transactional profile lookups; an explicit null periodFormat forces the locale formatter.
     */
    fun format(minutes: Int?,
               locale: Locale = getProfileLocale(),
               periodFormat: XdPeriodFieldFormat? = getProfilePeriodFormat()): String {
        // Null returns an empty string before any profile or formatter is consulted.
        if (minutes == null) return ""

        // For example, 90 with HOURS_MINUTES goes to UpToHoursFormatter as 1 hour and 30 minutes.
        // In the fallback, trim removes the trailing space left by the last printed suffix.
        return when (periodFormat) {
            XdPeriodFieldFormat.DAYS_HOURS_MINUTES -> UpToDaysHoursFormatter.format(minutes)
            XdPeriodFieldFormat.HOURS_MINUTES -> UpToHoursFormatter.format(minutes)
            XdPeriodFieldFormat.MINUTES -> OnlyMinutesFormatter.format(minutes)
            else -> formatter(locale).print(minutes.toPeriod()).trim()
        }
    }

    fun format(period: Period?): String {
        // Reduces the period to minutes, so the profile period format then decides the layout.
        return format(period?.toMinutes(), getProfileLocale())
    }

    /**
     * Prints the period's own fields without converting to minutes and ignores the profile period
     * format.
     */
    fun fullFormat(period: Period?): String {
        if (period == null) return ""
        return formatter(getProfileLocale()).print(period).trim()
    }

    fun format(period: Period?, locale: Locale): String {
        return format(period?.toMinutes(), locale)
    }

    /**
     * Every suffix ends in a space so printed fields stay separated; callers trim the final one.
     */
    private fun formatter(locale: Locale) = formatters.getOrPut(locale) {
        val week = localizer.getMsgInLocale("TimeTracking.w", locale)
        val day = localizer.getMsgInLocale("TimeTracking.d", locale)
        val hour = localizer.getMsgInLocale("TimeTracking.h", locale)
        val minute = localizer.getMsgInLocale("TimeTracking.m", locale)
        PeriodFormatterBuilder()
            .rejectSignedValues(true)
            .appendWeeks().appendSuffix("$week ")
            .appendDays().appendSuffix("$day ")
            .appendHours().appendSuffix("$hour ")
            .appendMinutes().appendSuffix("$minute ")
            .toFormatter()
    }

    /**
     * The period is printed as given, with no conversion to minutes.
     */
    fun formatSearchPeriod(period: Period, locale: Locale): String {
        return searchFormatter(locale).print(period).trim()
    }

    /**
     * Unlike formatter(), this layout prints years and months and leaves out minutes, so any
     * minute field in the period is not printed.
     */
    private fun searchFormatter(locale: Locale) = searchFormatters.getOrPut(locale) {
        val year = localizer.getMsgInLocale("TimeTracking.y", locale)
        val month = localizer.getMsgInLocale("TimeTracking.M", locale)
        val week = localizer.getMsgInLocale("TimeTracking.w", locale)
        val day = localizer.getMsgInLocale("TimeTracking.d", locale)
        val hour = localizer.getMsgInLocale("TimeTracking.h", locale)
        PeriodFormatterBuilder()
            .rejectSignedValues(true)
            .appendYears().appendSuffix("$year ")
            .appendMonths().appendSuffix("$month ")
            .appendWeeks().appendSuffix("$week ")
            .appendDays().appendSuffix("$day ")
            .appendHours().appendSuffix("$hour ")
            .toFormatter()
    }

    object UpToHoursFormatter {
        fun format(period: Int): String {
            // For example, 135 splits into 2 hours and 15 minutes. Zero appends nothing, so the
            // result is an empty string.
            val hours = period / XdWorkTimeSettings.MINUTES_IN_HOUR
            val minutes = period % XdWorkTimeSettings.MINUTES_IN_HOUR

            val builder = StringBuilder()
            if (hours > 0) {
                builder.append(hours).append("$h ")
            }
            if (minutes > 0) {
                builder.append(minutes).append("$m ")
            }

            return builder.toString().trim()
        }
    }

    object UpToDaysHoursFormatter {
        fun format(period: Int): String {
            // Days are counted in work days of minutesADay minutes, not calendar days; with 480,
            // 620 gives 1 day, then 140 left, which is 2 hours 20 minutes.
            val days = period / workTimeSettings.minutesADay
            val reducedMinutes = period % workTimeSettings.minutesADay
            val hours = reducedMinutes / XdWorkTimeSettings.MINUTES_IN_HOUR
            val minutes = reducedMinutes % XdWorkTimeSettings.MINUTES_IN_HOUR

            val builder = StringBuilder()
            if (days > 0) {
                builder.append(days).append("$d ")
            }
            if (hours > 0) {
                builder.append(hours).append("$h ")
            }
            if (minutes > 0) {
                builder.append(minutes).append("$m ")
            }

            return builder.toString().trim()
        }
    }

    object OnlyMinutesFormatter {
        fun format(period: Int): String {
            // Unlike the other formatters, no space goes before the suffix, and zero still prints.
            return period.toString() + m
        }
    }
}
