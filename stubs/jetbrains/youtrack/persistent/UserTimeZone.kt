// Stand-in for YouTrack's user time zone helper: the zone of the user's general profile.
package jetbrains.youtrack.persistent

import jetbrains.charisma.service.userProfileService
import jetbrains.youtrack.core.persistent.user.XdUser

fun XdUser.timezone() = userProfileService.getGeneralUserProfile(this).timeZone
