// Stand-in for YouTrack's plugin resources: a resource a plugin adds to an entity under a path.
package jetbrains.charisma.plugin

interface PluginResource<T> : (T) -> Any {
    val path: String
}
