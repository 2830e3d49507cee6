/*
 * Turns a duration string into a Joda Period through the time tracking provider, and can be called
 * statically.
 */
package jetbrains.youtrack.timetracking.workflow

import jetbrains.youtrack.api.timeTracking.getTimeTrackingProvider
import jetbrains.youtrack.core.annotations.PluginSandbox
import jetbrains.youtrack.core.transactional
import org.joda.time.Period

object PeriodParser {
    @Deprecated("To be used only in date-time.js")
    @PluginSandbox
    @JvmStatic
    fun parse(str: String): Period {
        // Runs the provider's parse inside a transaction and returns its Period.
        return transactional {
            getTimeTrackingProvider().parse(str)
        }
    }
}
