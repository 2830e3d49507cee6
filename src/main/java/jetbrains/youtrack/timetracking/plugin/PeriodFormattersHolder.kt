/*
 * Caches one period formatter per locale, built on first use from localized week, day, hour and
 * minute suffixes. The no-argument getter reads the application locale inside a transient-store
 * transaction and then delegates to the locale-specific getter.
 */
package jetbrains.youtrack.timetracking.plugin

import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.l10n.localizer

import org.joda.time.format.PeriodFormatter
import org.joda.time.format.PeriodFormatterBuilder
import org.springframework.stereotype.Service

@Service(value = "periodFormatterHolder") class PeriodFormattersHolder {
    private var formatters: ConcurrentHashMap<Locale, PeriodFormatter> = ConcurrentHashMap<Locale, PeriodFormatter>()
    fun getFormatter(): PeriodFormatter {
        return DnqUtils.getTransientStore().transactional {
            getFormatter(xdApplicationMetaData.locale)
        }
    }
    fun getFormatter(locale: Locale): PeriodFormatter {
        var formatter: PeriodFormatter? = formatters.get(locale)
        if(formatter == null) {
            val weeks = localizer.getMsgInLocale("TimeTracking.w", locale)
            val days = localizer.getMsgInLocale("TimeTracking.d", locale)
            val hours = localizer.getMsgInLocale("TimeTracking.h", locale)
            val minutes = localizer.getMsgInLocale("TimeTracking.m", locale)
            // Unit order is fixed as weeks, days, hours, minutes. rejectSignedValues makes
            // negative components fail.
            val defaultFormatter = PeriodFormatterBuilder().rejectSignedValues(true).appendWeeks().appendSuffix(weeks).appendDays().appendSuffix(days).appendHours().appendSuffix(hours).appendMinutes().appendSuffix(minutes).toFormatter()
            // putIfAbsent returns the formatter another thread stored first, or null if this call
            // won. In either case every caller for a locale ends up sharing one instance.
            formatter = formatters.putIfAbsent(locale, defaultFormatter)
            formatter = formatter ?: defaultFormatter
        }
        return formatter!!
    }
}
