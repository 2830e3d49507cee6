// Stand-in for YouTrack's REST helpers: the stored entity behind a REST entity.
package jetbrains.charisma.main

import jetbrains.youtrack.core.MemoryStore
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.XdEnumEntityType
import kotlinx.dnq.toXd
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.full.companionObjectInstance
import kotlin.reflect.full.memberProperties

/** The stored entity of a REST entity: its own, or for an incoming one the stored entity its id (or enum name) names. */
inline fun <reified T : XdEntity> entityDelegate() = ReadOnlyProperty<DatabaseEntity, T> { thisRef, _ ->
    val stored = thisRef.entity ?: thisRef.id.let { id -> MemoryStore.byIdString(id)?.takeIf { XdEntityType.wrapAny(it) is T }
        ?: (T::class.companionObjectInstance as? XdEnumEntityType<*>)?.let { enum ->
            enum::class.memberProperties.firstOrNull { it.name == id }?.getter?.call(enum) as XdEntity?
        }?.entity
        ?: throw javax.ws.rs.BadRequestException("No entity with id '$id'") }
    stored.toXd()
}

/** The store the REST resources read; the stand-in has one. */
val gapStoreProvider: Any? = null
