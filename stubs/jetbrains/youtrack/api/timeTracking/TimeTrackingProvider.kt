// Stand-in for YouTrack's time-tracking service interface, which the plugin's TimeTrackingProviderImpl serves.
package jetbrains.youtrack.api.timeTracking

import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.joda.time.Period

interface TimeTrackingProvider {
    fun getMinutes(period: Period): Int
    fun parse(value: String): Period
}

val timeTrackingProvider: TimeTrackingProvider get() = ServiceLocator.getBean("timeTrackingProvider") as TimeTrackingProvider
