// Stand-in for YouTrack's older accessors of the logged-in user: the same user as jetbrains.youtrack.core.security.loggedInUser.
package jetbrains.charisma.persistent

import jetbrains.youtrack.core.persistent.user.XdUser

val loggedInUser: XdUser get() = jetbrains.youtrack.core.security.loggedInUser

val xdLoggedInUser: XdUser get() = jetbrains.youtrack.core.security.loggedInUser

val currentUser: XdUser get() = jetbrains.youtrack.core.security.loggedInUser
