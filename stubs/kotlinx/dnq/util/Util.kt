// Stand-in for Xodus-DNQ's change-tracking helpers over the in-memory store.
package kotlinx.dnq.util

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.youtrack.core.MemEntity
import jetbrains.youtrack.core.MemoryStore
import jetbrains.youtrack.core.StoreMetaData
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.toXd
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlin.reflect.full.companionObjectInstance

/** The database name of a property: its own name unless its delegate names another. */
val KProperty<*>.dbName: String get() = StoreMetaData.dbNames[name] ?: name

fun getDBName(property: KProperty<*>) = property.dbName
/**
 * The entityType argument is ignored in this stub, so the name always comes from the one global
 * map, unlike Xodus-DNQ, which looks the property up in the metadata of the given entity type.
 */
fun KProperty<*>.getDBName(entityType: String? = null) = dbName

private val XdEntity.mem: MemEntity get() = MemoryStore.byId(entity.getId().localId) ?: entity as MemEntity

fun XdEntity.hasChanges(): Boolean = mem.hasChanges()
infix fun XdEntity.hasChanges(property: KProperty<*>): Boolean = mem.hasChanges(property.dbName)
infix fun XdEntity.hasChanges(dbName: String): Boolean = mem.hasChanges(dbName)

@Suppress("UNCHECKED_CAST")
fun <V> XdEntity.getOldValue(property: KProperty<V>): V? {
    val name = property.dbName
    return (MemoryStore.oldValue(mem, name) ?: MemoryStore.oldLinks(mem, name).firstOrNull()?.toXd<XdEntity>()) as V?
}

/** Reads a property or link without the delegate's default or its error for a missing value. */
@Suppress("UNCHECKED_CAST")
fun <V> XdEntity.getSafe(property: KProperty<V>): V? {
    val name = property.dbName
    return (entity.getProperty(name) ?: entity.getLink(name)?.toXd<XdEntity>()) as V?
}

/** The live entity behind an `old` view. */
fun <T : XdEntity> T.reattach(): T = mem.toXd()

fun XdEntity.getAddedLinks(name: String): EntityIterable = object : EntityIterable {
    override fun iterator() = MemoryStore.addedLinks(mem, name).toMutableList<Entity>().iterator()
}
fun XdEntity.getRemovedLinks(name: String): List<Entity> = MemoryStore.removedLinks(mem, name).toList()
fun XdEntity.getAddedLinks(property: KProperty<*>): List<XdEntity> = getAddedLinks(property.dbName).map { it.toXd() }
fun XdEntity.getRemovedLinks(property: KProperty<*>): List<XdEntity> = getRemovedLinks(property.dbName).map { it.toXd() }

@Suppress("UNCHECKED_CAST")
fun <T : XdEntity> KClass<T>.entityTypeCompanion(): XdEntityType<T> = companionObjectInstance as XdEntityType<T>
val KClass<out XdEntity>.entityType: XdEntityType<*> get() = companionObjectInstance as XdEntityType<*>
fun KClass<out XdEntity>.getEntityType(): String = entityType.entityType
