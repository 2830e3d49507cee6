// Stand-in for the old (webr) REST runtime's client-error exceptions.
package jetbrains.mps.webr.rpc.rest.provider.exception

import javax.ws.rs.WebApplicationException

/** 400 with [message] as the error description. */
class BadRequestException(message: String) : WebApplicationException(message, 400)

/** 403 with [message] as the error description. */
class ForbiddenException(message: String) : WebApplicationException(message, 403)
