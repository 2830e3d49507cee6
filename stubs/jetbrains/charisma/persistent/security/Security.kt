// Stand-in for YouTrack's REST access assertion.
package jetbrains.charisma.persistent.security

import javax.ws.rs.ForbiddenException

fun assertAccess(allowed: Boolean) {
    if (!allowed) throw ForbiddenException()
}
