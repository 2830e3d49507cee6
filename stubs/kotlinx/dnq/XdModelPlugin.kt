// Stand-in for Xodus-DNQ's model plugins: the extension properties a plugin adds to other entity types.
package kotlinx.dnq

import kotlin.reflect.KProperty1

interface XdModelPlugin {
    /** The extension properties (links and properties) the plugin adds to entity types it does not declare. */
    fun getTypeExtensions(): List<KProperty1<out XdEntity, *>>
}
