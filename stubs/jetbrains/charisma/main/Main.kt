// Stand-in for YouTrack's REST helpers: the stored entity behind a REST entity, finding one by id, an open filter.
package jetbrains.charisma.main

import jetbrains.youtrack.core.MemoryStore
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.XdEnumEntityType
import kotlinx.dnq.toXd
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KClass
import kotlin.reflect.full.companionObjectInstance
import kotlin.reflect.full.memberProperties

/** The stored entity of a REST entity: its own, or for an incoming one the stored entity its id (or enum name) names. */
inline fun <reified T : XdEntity> entityDelegate() = ReadOnlyProperty<DatabaseEntity, T> { thisRef, _ ->
    val stored = thisRef.storedEntity ?: thisRef.id.let { id -> MemoryStore.byIdString(id)?.takeIf { XdEntityType.wrapAny(it) is T }
        ?: (T::class.companionObjectInstance as? XdEnumEntityType<*>)?.let { enum ->
            enum::class.memberProperties.firstOrNull { it.name == id }?.getter?.call(enum) as XdEntity?
        }?.entity
        ?: throw javax.ws.rs.BadRequestException("No entity with id '$id'") }
    stored.toXd()
}

@Suppress("UNUSED_PARAMETER")
inline fun <reified T : XdEntity> entityDelegate(owner: DatabaseEntity) = entityDelegate<T>()

/** The stored entity with [id], as a REST entity of [type]; null if there is none of that type that the reader may see. */
fun <T : DatabaseEntity> findById(type: KClass<T>, id: String): T? = XodusDatabase.find(type.java, id)?.takeIf { it.canAccess() }

/** The filter of a property whose value every reader may see. */
fun <P> noopSecurityFilter(): (P, Any?) -> Boolean = { _, _ -> true }

/** The store the REST resources read; the stand-in has one. */
val gapStoreProvider: Any? = null
