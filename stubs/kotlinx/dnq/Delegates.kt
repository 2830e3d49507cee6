// Stand-in for Xodus-DNQ's property and link delegates, reading and writing the in-memory store.
package kotlinx.dnq

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.StoreMetaData
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlin.properties.ReadOnlyProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1
import kotlin.reflect.full.companionObjectInstance

private fun typeOf(thisRef: Any?) = (thisRef as? XdEntity)?.entity?.type

/** A stored property; [default] answers when the entity has no value. */
open class XdProperty<R : XdEntity, V>(
    private val dbName: String?,
    private val required: Boolean = false,
    private val unique: Boolean = false,
    private val default: (R, KProperty<*>) -> V
) : ReadWriteProperty<R, V> {
    operator fun provideDelegate(thisRef: R?, property: KProperty<*>): XdProperty<R, V> {
        val name = dbName ?: property.name
        if (name != property.name) StoreMetaData.dbNames[property.name] = name
        typeOf(thisRef)?.let { type ->
            if (required) StoreMetaData.required.getOrPut(type) { java.util.concurrent.ConcurrentHashMap.newKeySet() }.add(name)
            if (unique) StoreMetaData.unique.getOrPut(type) { java.util.concurrent.ConcurrentHashMap.newKeySet() }.add(name)
        }
        return this
    }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: R, property: KProperty<*>): V =
        (thisRef.entity.getProperty(dbName ?: property.name) as V?) ?: default(thisRef, property)

    override fun setValue(thisRef: R, property: KProperty<*>, value: V) {
        val name = dbName ?: property.name
        if (value == null) thisRef.entity.deleteProperty(name) else thisRef.entity.setProperty(name, value as Comparable<*>)
    }
}

/**
 * In this stub trimmed is ignored, so a value is stored exactly as given, whereas Xodus-DNQ trims
 * surrounding whitespace from the value of a trimmed property when it is set.
 */
fun <R : XdEntity> xdStringProp(dbName: String? = null, trimmed: Boolean = false) = XdProperty<R, String?>(dbName) { _, _ -> null }
/**
 * Here too trimmed has no effect, while Xodus-DNQ trims the value before storing it.
 */
fun <R : XdEntity> xdRequiredStringProp(unique: Boolean = false, trimmed: Boolean = false, dbName: String? = null) =
    XdProperty<R, String>(dbName, true, unique) { r, p -> throw IllegalStateException("${r.entity.type}.${p.name} is not set") }
fun <R : XdEntity> xdBlobStringProp(dbName: String? = null) = XdProperty<R, String?>(dbName) { _, _ -> null }
fun <R : XdEntity> xdIntProp(dbName: String? = null) = XdProperty<R, Int>(dbName) { _, _ -> 0 }
fun <R : XdEntity> xdLongProp(dbName: String? = null) = XdProperty<R, Long>(dbName) { _, _ -> 0L }
fun <R : XdEntity> xdNullableLongProp(dbName: String? = null) = XdProperty<R, Long?>(dbName) { _, _ -> null }
fun <R : XdEntity> xdRequiredLongProp(dbName: String? = null) = XdProperty<R, Long>(dbName, true) { _, _ -> 0L }
fun <R : XdEntity> xdBooleanProp(dbName: String? = null) = XdProperty<R, Boolean>(dbName) { _, _ -> false }

/** A link to entities of another type, kept in step with its opposite end where it has one. */
class XdLink<R : XdEntity, T : XdEntity>(
    private val opposite: KProperty1<T, *>?,
    private val dbName: String?,
    private val dbOppositeName: String?,
    private val onDelete: OnDeletePolicy,
    private val onTargetDelete: OnDeletePolicy,
    private val required: Boolean,
    private val child: Boolean = false
) {

    fun name(property: KProperty<*>) = dbName ?: property.name

    fun oppositeName(): String? = opposite?.let { dbOppositeName ?: StoreMetaData.dbNames[it.name] ?: it.name }

    fun oppositeSingle() = opposite != null && opposite.returnType.classifier != XdMutableQuery::class

    fun targetType(): XdEntityType<T>? {
        @Suppress("UNCHECKED_CAST")
        val kClass = (opposite?.parameters?.firstOrNull()?.type?.classifier as? KClass<*>) ?: return null
        @Suppress("UNCHECKED_CAST")
        return kClass.companionObjectInstance as? XdEntityType<T>
    }

    fun register(thisRef: Any?, property: KProperty<*>) {
        val name = name(property)
        if (name != property.name) StoreMetaData.dbNames[property.name] = name
        StoreMetaData.link(typeOf(thisRef), StoreMetaData.LinkInfo(name, oppositeName(), onDelete, onTargetDelete, child))
        if (required) typeOf(thisRef)?.let { StoreMetaData.required.getOrPut(it) { java.util.concurrent.ConcurrentHashMap.newKeySet() }.add(name) }
    }

    fun get(thisRef: R, property: KProperty<*>): T? = thisRef.entity.getLink(name(property))?.toXd()

    fun set(thisRef: R, property: KProperty<*>, value: T?) =
        Links.set(thisRef.entity, name(property), value?.entity, oppositeName(), oppositeSingle())

    fun many(thisRef: R, property: KProperty<*>, type: XdEntityType<T>?) =
        XdMutableQuery(thisRef.entity, name(property), oppositeName(), oppositeSingle(), type ?: targetType())
}

object Links {
    /** Sets a single-valued link, updating the opposite ends of the old and the new target. */
    fun set(source: Entity, name: String, target: Entity?, opposite: String?, oppositeSingle: Boolean) {
        val old = source.getLink(name)
        if (old == target) return
        if (old != null && opposite != null) old.deleteLink(opposite, source)
        source.setLink(name, target)
        if (target != null && opposite != null) linkBack(source, name, target, opposite, oppositeSingle)
    }

    fun add(source: Entity, name: String, target: Entity, opposite: String?, oppositeSingle: Boolean) {
        source.addLink(name, target)
        if (opposite != null) linkBack(source, name, target, opposite, oppositeSingle)
    }

    fun remove(source: Entity, name: String, target: Entity, opposite: String?) {
        source.deleteLink(name, target)
        if (opposite != null) target.deleteLink(opposite, source)
    }

    private fun linkBack(source: Entity, name: String, target: Entity, opposite: String, oppositeSingle: Boolean) {
        if (oppositeSingle) {
            target.getLink(opposite)?.takeIf { it != source }?.deleteLink(name, target)
            target.setLink(opposite, source)
        } else {
            target.addLink(opposite, source)
        }
    }
}

class XdSingleLink<R : XdEntity, T : XdEntity>(private val link: XdLink<R, T>) : ReadWriteProperty<R, T> {
    operator fun provideDelegate(thisRef: R?, property: KProperty<*>) = also { link.register(thisRef, property) }

    override fun getValue(thisRef: R, property: KProperty<*>): T = link.get(thisRef, property)
        ?: throw IllegalStateException("${thisRef.entity.type}.${property.name} is not set")

    override fun setValue(thisRef: R, property: KProperty<*>, value: T) = link.set(thisRef, property, value)
}

class XdNullableLink<R : XdEntity, T : XdEntity>(private val link: XdLink<R, T>) : ReadWriteProperty<R, T?> {
    operator fun provideDelegate(thisRef: R?, property: KProperty<*>) = also { link.register(thisRef, property) }
    override fun getValue(thisRef: R, property: KProperty<*>): T? = link.get(thisRef, property)
    override fun setValue(thisRef: R, property: KProperty<*>, value: T?) = link.set(thisRef, property, value)
}

class XdMultiLink<R : XdEntity, T : XdEntity>(private val link: XdLink<R, T>, private val type: XdEntityType<T>?) :
    ReadOnlyProperty<R, XdMutableQuery<T>> {
    operator fun provideDelegate(thisRef: R?, property: KProperty<*>) = also { link.register(thisRef, property) }
    override fun getValue(thisRef: R, property: KProperty<*>) = link.many(thisRef, property, type)
}

private val CLEAR = OnDeletePolicy.CLEAR

fun <R : XdEntity, T : XdEntity> xdLink0_1(entityType: XdEntityType<T>, dbPropertyName: String? = null,
                                          onDelete: OnDeletePolicy = CLEAR, onTargetDelete: OnDeletePolicy = CLEAR) =
    XdNullableLink<R, T>(XdLink(null, dbPropertyName, null, onDelete, onTargetDelete, false))

fun <R : XdEntity, T : XdEntity> xdLink0_1(opposite: KProperty1<T, R?>, dbPropertyName: String? = null, dbOppositePropertyName: String? = null,
                                          onDelete: OnDeletePolicy = CLEAR, onTargetDelete: OnDeletePolicy = CLEAR) =
    XdNullableLink<R, T>(XdLink(opposite, dbPropertyName, dbOppositePropertyName, onDelete, onTargetDelete, false))

fun <R : XdEntity, T : XdEntity> xdLink1(entityType: XdEntityType<T>, dbPropertyName: String? = null,
                                        onDelete: OnDeletePolicy = CLEAR, onTargetDelete: OnDeletePolicy = CLEAR) =
    XdSingleLink<R, T>(XdLink<R, T>(null, dbPropertyName, null, onDelete, onTargetDelete, true))

fun <R : XdEntity, T : XdEntity> xdLink1(opposite: KProperty1<T, R?>, dbPropertyName: String? = null, dbOppositePropertyName: String? = null,
                                        onDelete: OnDeletePolicy = CLEAR, onTargetDelete: OnDeletePolicy = CLEAR) =
    XdSingleLink<R, T>(XdLink(opposite, dbPropertyName, dbOppositePropertyName, onDelete, onTargetDelete, true))

fun <R : XdEntity, T : XdEntity> xdLink0_N(entityType: XdEntityType<T>, dbPropertyName: String? = null,
                                          onDelete: OnDeletePolicy = CLEAR, onTargetDelete: OnDeletePolicy = CLEAR) =
    XdMultiLink<R, T>(XdLink(null, dbPropertyName, null, onDelete, onTargetDelete, false), entityType)

fun <R : XdEntity, T : XdEntity> xdLink0_N(opposite: KProperty1<T, R?>, dbPropertyName: String? = null, dbOppositePropertyName: String? = null,
                                          onDelete: OnDeletePolicy = CLEAR, onTargetDelete: OnDeletePolicy = CLEAR) =
    XdMultiLink<R, T>(XdLink(opposite, dbPropertyName, dbOppositePropertyName, onDelete, onTargetDelete, false), null)

@JvmName("xdLink0_1ToMany")
fun <R : XdEntity, T : XdEntity> xdLink0_1(opposite: KProperty1<T, XdMutableQuery<R>>, dbPropertyName: String? = null, dbOppositePropertyName: String? = null,
                                          onDelete: OnDeletePolicy = CLEAR, onTargetDelete: OnDeletePolicy = CLEAR) =
    XdNullableLink<R, T>(XdLink(opposite, dbPropertyName, dbOppositePropertyName, onDelete, onTargetDelete, false))

@JvmName("xdLink1ToMany")
fun <R : XdEntity, T : XdEntity> xdLink1(opposite: KProperty1<T, XdMutableQuery<R>>, dbPropertyName: String? = null, dbOppositePropertyName: String? = null,
                                        onDelete: OnDeletePolicy = CLEAR, onTargetDelete: OnDeletePolicy = CLEAR) =
    XdSingleLink<R, T>(XdLink(opposite, dbPropertyName, dbOppositePropertyName, onDelete, onTargetDelete, true))

@JvmName("xdLink0_NToMany")
fun <R : XdEntity, T : XdEntity> xdLink0_N(opposite: KProperty1<T, XdMutableQuery<R>>, dbPropertyName: String? = null, dbOppositePropertyName: String? = null,
                                          onDelete: OnDeletePolicy = CLEAR, onTargetDelete: OnDeletePolicy = CLEAR) =
    XdMultiLink<R, T>(XdLink(opposite, dbPropertyName, dbOppositePropertyName, onDelete, onTargetDelete, false), null)

/** Children are deleted with their parent. */
fun <R : XdEntity, T : XdEntity> xdChildren0_N(opposite: KProperty1<T, R?>, dbPropertyName: String? = null, dbOppositePropertyName: String? = null) =
    XdMultiLink<R, T>(XdLink(opposite, dbPropertyName, dbOppositePropertyName, CLEAR, CLEAR, false, child = true), null)

fun <R : XdEntity, T : XdEntity> xdParent(opposite: KProperty1<T, XdMutableQuery<R>>, dbPropertyName: String? = null, dbOppositePropertyName: String? = null) =
    XdSingleLink<R, T>(XdLink(opposite, dbPropertyName, dbOppositePropertyName, CLEAR, CLEAR, true))
