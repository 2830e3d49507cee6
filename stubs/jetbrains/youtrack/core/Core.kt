// Stand-in for YouTrack's core helpers: its logic error and the security log.
package jetbrains.youtrack.core

import mu.KLogging

open class LogicException(message: String) : RuntimeException(message)

/** The host's security log: a logger named "security". */
open class KSecurityLogging : KLogging() {
    val securityLogger = mu.KotlinLogging.logger("security")
}
