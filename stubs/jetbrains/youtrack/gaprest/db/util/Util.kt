// Stand-in for YouTrack's REST entity helpers: finding the stored entity an incoming one names, saving new ones, enums.
package jetbrains.youtrack.gaprest.db.util

import jetbrains.gap.resource.Entity
import jetbrains.youtrack.core.MemoryStore
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.XdEnumEntity
import kotlin.reflect.KClass
import jetbrains.gap.resource.read
import jetbrains.gap.resource.write
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty1
import kotlin.reflect.full.companionObjectInstance
import kotlin.reflect.full.memberProperties

/** An enum value: its id is its name. */
abstract class EnumXdEntity<T : XdEnumEntity> : DatabaseEntity() {
    abstract override val xdEntity: T

    override val id: String
        get() = if (storedEntity != null) xdEntity.name else super.id
}

/** The stored entity that an incoming one names by its id. */
fun <T : Entity> T.find(): T {
    if (this !is DatabaseEntity || storedEntity != null) return this
    @Suppress("UNCHECKED_CAST")
    return XodusDatabase.wrap(javaClass, xdEntity.entity) as T
}

/** The stored entity that an incoming one names, if the reader may see it. */
fun <T : Entity> T.findSecured(): T? = find().takeIf { it.canAccess() } ?: throw javax.ws.rs.NotFoundException("No entity with id '$id'")

@JvmName("findOf")
fun <T : Entity> find(entity: T): T = entity.find()

/** A new stored entity of this one's type, filled from it. */
@Suppress("UNCHECKED_CAST")
fun <T : Entity> Entity.save(init: (T) -> Unit = {}): T {
    val xdType = (this::class.memberProperties.first { it.name == "xdEntity" }.returnType.classifier as KClass<*>)
        .companionObjectInstance as XdEntityType<XdEntity>
    val saved = XodusDatabase.wrap(javaClass, xdType.new().entity) as T
    init(saved)
    saved.updateFrom(this)
    return saved
}

fun <T : Entity> T.findOrCreate(): T = if (id.isNotEmpty()) find() else save()

/** Saves this new child with its link to [parent] set first. */
fun <T : Entity, P : Entity> T.saveChild(parent: P, property: KMutableProperty1<T, P?>): T = save { property.set(it, parent) }

/** Points a link at the stored entity that [that] provides. */
fun Entity.applyLink(that: Entity, property: KProperty1<*, *>) {
    if (that.provides(property)) write(property, (that.read(property) as Entity?)?.find())
}
