// Stand-in for YouTrack's accessor of the time-tracking service bean, in its function form.
package jetbrains.youtrack.api.timeTracking

fun getTimeTrackingProvider() = timeTrackingProvider
