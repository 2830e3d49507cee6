// Stand-in for YouTrack's read filter: the entities the logged-in user may read.
package jetbrains.youtrack.core.security

import kotlinx.dnq.XdEntity

fun <T : XdEntity> Iterable<T>.filterReadAccessible(): List<T> = filter { it.isAccessible(Operation.READ) }
