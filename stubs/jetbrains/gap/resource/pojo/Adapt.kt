// Stand-in for YouTrack's REST entity conversion: an incoming entity seen as another entity class.
package jetbrains.gap.resource.pojo

import jetbrains.gap.resource.Entity
import jetbrains.youtrack.host.Json

/** [value] as an incoming entity of [type], with the same provided properties. */
fun adapt(value: Entity, type: Class<out Entity>): Entity =
    if (type.isInstance(value)) value else Json.incoming(type.kotlin, value.incoming ?: mutableMapOf())
