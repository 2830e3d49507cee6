// Stand-in for the old web framework's principal manager: the user that the current request runs as, switched for a while.
package jetbrains.mps.webr.userManagement.runtime

import jetbrains.exodus.entitystore.Entity

interface PrincipalManager {
    /** From now on the thread runs as [user]. */
    fun setTemporaryServerPrincipal(user: Entity)

    /** The thread runs again as the user it ran as before the last [setTemporaryServerPrincipal]. */
    fun unsetTemporaryServerPrincipal()
}
