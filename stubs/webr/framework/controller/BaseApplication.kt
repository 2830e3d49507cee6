// Stand-in for the webr framework's application object: the request being served.
package webr.framework.controller

import jetbrains.youtrack.gaprest.filters.gapRequest
import javax.servlet.http.HttpServletRequest

object BaseApplication {
    fun getRequest(): HttpServletRequest = gapRequest ?: throw IllegalStateException("No request is being served")
}
