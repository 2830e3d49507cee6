// Stand-in for YouTrack's API-documentation and scoping annotations: declarations only.
package jetbrains.youtrack.core.annotations

enum class ApiScope { WORKFLOW, PLUGIN, REST }
enum class Access { R, RW }
enum class ApiMpsTypes { INSTANT, DATE }

annotation class ApiClass(val disableExtensionPropertiesSearch: Boolean = false)
annotation class ApiDoc(val value: String)
annotation class ApiDocReturns(val value: String)
annotation class ApiSince(val value: String)
annotation class ApiVisualIgnore
annotation class ApiJsIgnore
annotation class ApiJsDocIgnore
annotation class ApiMpsType(val value: ApiMpsTypes)
annotation class ApiPropertyAccess(val scope: ApiScope, val access: Access)
annotation class ApiProperty(val name: String = "", val access: Array<ApiPropertyAccess> = [])
annotation class ApiMethod(val scopes: Array<ApiScope> = [], val name: String = "")
annotation class LocalScoped
