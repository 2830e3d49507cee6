// Stand-in for YouTrack's legacy store helpers: the same flush as jetbrains.youtrack.core.
package jetbrains.youtrack.core.legacy

fun flush() = jetbrains.youtrack.core.flush()

fun <T> transactional(block: () -> T): T = jetbrains.youtrack.core.transactional(block)
