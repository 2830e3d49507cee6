// Stand-in for YouTrack's REST helpers: internal visibility, the current request, errors and singleton entities.
package jetbrains.youtrack.gaprest

annotation class RestInternal
