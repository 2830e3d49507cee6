/*
 * Gives top-level access to the profile service by fetching the Spring bean by name each time it
 * is read.
 */
@file:JvmName("TimeTrackingProfileServiceKt")

package jetbrains.youtrack.timetracking.plugin.profile

import jetbrains.youtrack.spring.runtime.ServiceLocator

val timeTrackingProfileService get() = ServiceLocator.getBean("timeTrackingProfileService") as TimeTrackingProfileService
