// Stand-in for YouTrack's REST errors: a localized bad request, and a required property of a request body.
package jetbrains.youtrack.gaprest.exception

import jetbrains.gap.resource.Entity
import jetbrains.youtrack.core.l10n.localizer
import javax.ws.rs.BadRequestException
import kotlin.reflect.KProperty

class LocalizedBadRequestException(key: String, vararg args: Any?) : BadRequestException(localizer.localizedMsg(key, *args))

fun Entity.require(property: KProperty<*>) {
    if (!provides(property)) throw BadRequestException("${property.name} is required")
}

@JvmName("requireOf")
fun require(entity: Entity, property: KProperty<*>) = entity.require(property)
