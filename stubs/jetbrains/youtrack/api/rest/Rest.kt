// Stand-in for YouTrack's REST visibility annotations: declarations only.
package jetbrains.youtrack.api.rest

annotation class RestPublic
annotation class ExposeForPrivateRest
