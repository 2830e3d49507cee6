// Stand-in for YouTrack's REST entity property delegates: how a property of a REST entity reads and writes, which
// resource serves it as a sub-path, and which of its elements a reader may see.
package jetbrains.gap.resource.metadata

import jetbrains.gap.resource.Entity
import jetbrains.youtrack.gaprest.db.StoredProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A property's own reading and writing on a stored entity; [meta] says which resource serves it. */
abstract class PropertyDelegate<T, V>(val meta: MetaData<T, V>? = null) : ReadWriteProperty<T, V> {
    override fun setValue(thisRef: T, property: KProperty<*>, value: V) {
        throw UnsupportedOperationException("${property.name} is read-only")
    }
}

interface MetaData<P, out V> {
    val name: String?
    val factory: Any?
    val filter: ((P, Any?) -> Boolean)?
}

open class PropertyMetaData<P, V>(override val name: String?, override val factory: Any?, override val filter: ((P, Any?) -> Boolean)? = null) :
    MetaData<P, V>

class LinkMetaData<P, V>(name: String?, factory: Any?) : PropertyMetaData<P, V>(name, factory)

/**
 * A REST property: an incoming entity keeps the provided value; a stored one asks [stored].
 * [factory] serves the property as a sub-resource, [filter] says which elements a reader sees.
 */
open class GapDelegate<T : Entity, V>(
    var stored: PropertyDelegate<T, V>?,
    val editable: Boolean = true
) : PropertyDelegate<T, V>() {
    var factory: Any? = stored?.meta?.factory
    var filter: ((T, Any?) -> Boolean)? = stored?.meta?.filter
    var dbName: String? = null
    /** The value of an incoming entity that does not provide the property. */
    var default: (() -> Any?)? = null

    fun resource(factory: Any) = also { this.factory = factory }

    @Suppress("UNCHECKED_CAST")
    fun filter(filter: (T, Any?) -> Boolean) = also { this.filter = filter }

    fun by(name: String) = also { dbName = name }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: T, property: KProperty<*>): V {
        thisRef.incoming?.let { return (if (property.name in it) it[property.name] else default?.invoke()) as V }
        val stored = stored ?: return StoredProperty.get(thisRef, dbName ?: property.name, property.returnType) as V
        return stored.getValue(thisRef, property)
    }

    override fun setValue(thisRef: T, property: KProperty<*>, value: V) {
        thisRef.incoming?.let {
            it[property.name] = value
            return
        }
        val stored = stored ?: return StoredProperty.set(thisRef, dbName ?: property.name, value)
        stored.setValue(thisRef, property, value)
    }

    companion object {
        /** Every delegate of a REST entity class, by property name, as the framework reads them. */
        fun of(entity: Entity, name: String): GapDelegate<Entity, Any?>? = delegates(entity)[name]

        @Suppress("UNCHECKED_CAST")
        fun delegates(entity: Entity): Map<String, GapDelegate<Entity, Any?>> {
            val result = LinkedHashMap<String, GapDelegate<Entity, Any?>>()
            var c: Class<*>? = entity.javaClass
            while (c != null && c != Any::class.java) {
                c.declaredFields.filter { it.name.endsWith("\$delegate") }.forEach { f ->
                    f.isAccessible = true
                    (f.get(entity) as? GapDelegate<Entity, Any?>)?.let { result.putIfAbsent(f.name.removeSuffix("\$delegate"), it) }
                }
                c = c.superclass
            }
            return result
        }
    }
}

fun <T : Entity> string() = GapDelegate<T, String?>(null)
fun <T : Entity> boolean() = GapDelegate<T, Boolean>(null).also { it.default = { false } }
fun <T : Entity> boolean_(default: () -> Boolean?) = GapDelegate<T, Boolean>(null).also { it.default = default }
fun <T : Entity> integer() = GapDelegate<T, Int>(null)
fun <T : Entity, V : Long?> long_(default: () -> V? = { null }) = GapDelegate<T, V>(null).also { it.default = default }
fun text() = GapDelegate<Entity, String?>(null)

/** A property that only an incoming entity has (its stored value is null or false). */
fun <T : Entity, V> delegate() = GapDelegate<T, V>(constant { null })
fun <T : Entity, V> delegate(stored: () -> PropertyDelegate<T, V>) = GapDelegate(stored())
fun <T : Entity, V> nullableDelegate() = GapDelegate<T, V?>(constant { null })
fun <T : Entity, V> nullableDelegate(stored: () -> PropertyDelegate<T, V?>) = GapDelegate(stored())

/** An entity-valued property that is updated in place through its parent. */
fun <T : Entity, V> T.editableDelegate(value: T.() -> V) = GapDelegate<T, V>(computed(value))
fun <T : Entity, V> T.readOnlyDelegate(value: T.() -> V) = GapDelegate<T, V>(computed(value), editable = false)
fun <T : Entity, V> T.readOnlyDelegate(factory: Any, value: T.() -> V) = readOnlyDelegate(value).resource(factory)

/** An entity that is no stored one and serves its properties through delegates. */
abstract class DelegateProvider<T : Entity> : Entity()

/** A stored value that is always [value]'s answer (false or null for properties only requests carry). */
@Suppress("UNCHECKED_CAST")
fun <T, V> constant(value: () -> Any?) = object : PropertyDelegate<T, V>() {
    override fun getValue(thisRef: T, property: KProperty<*>): V = (value() ?: defaultOf(property)) as V
}

fun <T, V> computed(value: T.() -> V) = object : PropertyDelegate<T, V>() {
    override fun getValue(thisRef: T, property: KProperty<*>): V = thisRef.value()
}

private fun defaultOf(property: KProperty<*>): Any? = if (property.returnType.classifier == Boolean::class) false else null
