// Stand-in for YouTrack's REST entity framework: an entity is either stored (it wraps a database entity) or incoming
// (read from a request body, knowing which properties were provided).
package jetbrains.gap.resource

import jetbrains.gap.resource.metadata.GapDelegate
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty1
import kotlin.reflect.KProperty

abstract class Entity {
    /** Set on an incoming entity: the values read from the request body, by property name. */
    var incoming: MutableMap<String, Any?>? = null

    open val id: String
        get() = incoming?.get("id") as String? ?: ""

    fun provides(property: KProperty<*>): Boolean = incoming?.containsKey(property.name) == true

    open fun updateFrom(that: Entity) {}

    open fun isAccessible(): Boolean = true

    open fun canUpdate(): Boolean = true

    fun canAccess() = isAccessible()
}

/** Marks an entity that is written as a part of another one. */
annotation class SecondarySerializer

/** The filter of a collection property: a reader sees the elements he may access. */
fun <P> childSecurityFilter(): (P, Any?) -> Boolean = { _, child -> (child as? Entity)?.canAccess() ?: true }

fun <T> List<T>.toSequenceIfNeeded(): Sequence<T> = asSequence()

/** Reads a property of any REST entity. */
@Suppress("UNCHECKED_CAST")
fun Entity.read(property: KProperty1<*, *>): Any? = (property as KProperty1<Any, Any?>).get(this)

/** Writes a property of a REST entity: a `var` directly, a `val` through its delegate. */
@Suppress("UNCHECKED_CAST")
fun Entity.write(property: KProperty1<*, *>, value: Any?) {
    if (property is KMutableProperty1<*, *>) (property as KMutableProperty1<Any, Any?>).set(this, value)
    else (GapDelegate.of(this, property.name) ?: throw IllegalStateException("${property.name} is read-only")).setValue(this, property, value)
}

/** Copies a provided property from [that], through [transform] where given, if a stored entity lets it change. */
fun <T : Entity> T.apply(that: Entity, property: KProperty1<*, *>, transform: ((T) -> Any?)? = null) {
    @Suppress("UNCHECKED_CAST")
    if (that.provides(property) && (this as? DatabaseEntity)?.canUpdateProperty(property) != false) write(property, transform?.invoke(that as T) ?: that.read(property))
}

fun apply(target: Entity, that: Entity, property: KProperty1<*, *>) = target.apply(that, property)

/** Replaces a collection with the one [transform] makes of [that], when [that] provides it. */
fun <T : Entity> T.applyCollection(that: Entity, property: KProperty1<*, *>, transform: (T) -> Collection<*>) {
    @Suppress("UNCHECKED_CAST")
    if (that.provides(property)) write(property, transform(that as T))
}

/** Updates an entity-valued property from the one [that] provides. */
fun Entity.update(that: Entity, property: KProperty1<*, *>) {
    if (that.provides(property)) (that.read(property) as Entity?)?.let { (read(property) as Entity?)?.updateFrom(it) }
}
