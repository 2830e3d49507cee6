// Stand-in for YouTrack's REST link properties: links of the stored entity, seen as REST entities.
package jetbrains.youtrack.gaprest.db.helpers

import jetbrains.exodus.query.QueryEngine
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.gaprest.db.util.find
import kotlinx.dnq.toXd
import jetbrains.gap.resource.metadata.GapDelegate
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.StoredProperty
import kotlin.reflect.KProperty

/** A link to one entity. */
fun <T : Entity, V> T.directed(type: Class<V>) = GapDelegate<T, V?>(null)
fun <V> directed() = GapDelegate<Entity, V?>(null)

fun <T : Entity, V> T.bidir_many(type: Class<*>, opposite: KProperty<*>) = GapDelegate<T, V>(null)
fun <T : Entity, V> T.bidir_many_many(type: Class<*>, opposite: KProperty<*>) = GapDelegate<T, V>(null)
fun <T : Entity, V> T.parent_many(opposite: KProperty<*>) = GapDelegate<T, V>(null)

/** A to-many link whose collection [collection] makes. */
fun <T : DatabaseEntity, E : Entity> T.bidir_collection(
    type: Class<E>, oppositeName: String,
    collection: (T, String, String, Class<out E>) -> Collection<E>
) = GapDelegate<T, Collection<E>>(object : PropertyDelegate<T, Collection<E>>() {
    override fun getValue(thisRef: T, property: KProperty<*>) = collection(thisRef, property.name, oppositeName, type)

    override fun setValue(thisRef: T, property: KProperty<*>, value: Collection<E>) = StoredProperty.set(thisRef, property.name, value)
})

fun <T : DatabaseEntity, E : Entity> T.child_collection(
    type: Class<E>, oppositeName: String,
    collection: kotlin.jvm.functions.Function4<T, String, String, Class<out E>?, Collection<E>>
): GapDelegate<T, MutableCollection<E>> {
    @Suppress("UNCHECKED_CAST")
    return bidir_collection(type, oppositeName) { t, n, o, c -> collection.invoke(t, n, o, c) } as GapDelegate<T, MutableCollection<E>>
}

/** A stored link named like the property, read raw by [getRawValue] and given its REST form by the subclass. */
abstract class DirectedWrapper<T : Entity, V>(val type: Class<V>, meta: LinkMetaData<T, V>) : PropertyDelegate<T, V?>(meta) {
    fun getRawValue(property: KProperty<*>, thisRef: T): kotlinx.dnq.XdEntity? =
        (thisRef as DatabaseEntity).entity.getLink(property.name)?.toXd()

    override fun setValue(thisRef: T, property: KProperty<*>, value: V?) {
        (thisRef as DatabaseEntity).entity.setLink(property.name, (value as DatabaseEntity?)?.find()?.entity)
    }
}

fun Entity.getQueryEngine(): QueryEngine = QueryEngine
