// Stand-in for YouTrack's user and user-profile services.
package jetbrains.charisma.service

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.profile
import org.joda.time.DateTimeZone
import java.util.Locale

class GeneralUserProfile(val locale: Locale, val timeZone: DateTimeZone)

object userProfileService {
    fun getGeneralUserProfile(user: XdUser?): GeneralUserProfile = GeneralUserProfile(
        xdApplicationMetaData.locale,
        user?.profile?.timezoneId?.let { DateTimeZone.forID(it) } ?: xdApplicationMetaData.timezone
    )
}

object userService {
    val guest: XdUser get() = XdUser.findUser("guest")!!
    val root: XdUser get() = XdUser.findUser("root")!!
}
