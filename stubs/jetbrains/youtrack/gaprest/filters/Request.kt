// Stand-in for YouTrack's access to the current REST request.
package jetbrains.youtrack.gaprest.filters

import javax.servlet.http.HttpServletRequest

object GapRequests {
    val current = ThreadLocal<HttpServletRequest?>()
}

val gapRequest: HttpServletRequest? get() = GapRequests.current.get()
