// Stand-in for YouTrack's workflow API annotations (JavaScript-side options, the plugin sandbox): declarations only.
package jetbrains.youtrack.core.annotations

annotation class ApiJsAcceptsJson
annotation class ApiJsOptional
annotation class PluginSandbox
