// Stand-in for YouTrack's user activity route: /api/users/{login|me}/activities/{name}, the UserActivityPlugin beans' sections.
package jetbrains.youtrack.host

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistence.user.profile.UserActivityPlugin
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.gaprest.db.XodusDatabase
import org.springframework.context.ApplicationContext
import javax.ws.rs.NotFoundException

/** The node that `users/{login|me}/activities/{name}/...` ([segments]) names: the named section of the user's activity. */
fun userActivity(context: ApplicationContext, segments: List<String>): Any {
    val user = if (segments[1] == "me") loggedInUser else XdUser.findUser(segments[1]) ?: throw NotFoundException("No user ${segments[1]}")
    val plugin = beansOf<UserActivityPlugin>(context).firstOrNull { it.getName() == segments[3] } ?: throw NotFoundException("No activity ${segments[3]}")
    val activity = plugin.get(XodusDatabase.wrap(User::class.java, user.entity)) ?: throw NotFoundException()
    return segments.drop(4).fold(activity, ApiNavigation::child)
}
