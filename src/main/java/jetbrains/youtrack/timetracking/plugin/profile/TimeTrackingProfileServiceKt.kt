@file:JvmName("TimeTrackingProfileServiceKt")

package jetbrains.youtrack.timetracking.plugin.profile

import jetbrains.youtrack.spring.runtime.ServiceLocator

fun getTimeTrackingProfileService() = ServiceLocator.getBean("timeTrackingProfileService") as TimeTrackingProfileService
