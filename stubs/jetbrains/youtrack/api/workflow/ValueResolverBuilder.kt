// Stand-in for YouTrack's workflow value resolver builder: a plugin describes how a rule reads one property of an
// entity type (its values, whether the transaction changed it, what it added and removed) and gets its resolver.
package jetbrains.youtrack.api.workflow

import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.metadata.AssociationEndMetaData
import jetbrains.youtrack.api.scripts.wrappers.IterableWrapperFactory
import jetbrains.youtrack.api.scripts.wrappers.PropertyValueResolver
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.toXd
import org.springframework.stereotype.Component

/** Collects the parts of a reference property's resolver for entities of [type]. */
class ValueResolverBuilder<T : XdEntity>(type: XdEntityType<T>) {
    private var typeName: String? = type.entityType
    private var propertyName: String? = null
    private var getter: (T) -> Sequence<Entity> = { emptySequence() }
    private var changed: (T) -> Boolean = { false }
    private var added: (T) -> List<XdEntity> = { emptyList() }
    private var removed: (T) -> List<XdEntity> = { emptyList() }

    fun getTypeName() = typeName
    fun setTypeName(name: String?) { typeName = name }
    fun getPropertyName() = propertyName
    fun setPropertyName(name: String?) { propertyName = name }
    fun setGetter(getter: (T) -> Sequence<Entity>) { this.getter = getter }
    fun setChangedDelegate(changed: (T) -> Boolean) { this.changed = changed }
    fun setAddedLinksGetter(added: (T) -> List<XdEntity>) { this.added = added }
    fun setRemovedLinksGetter(removed: (T) -> List<XdEntity>) { this.removed = removed }

    /** The resolver of the to-many property [association] as the builder describes it. */
    fun buildReferencePropertyValueResolver(
        iterableWrapperFactory: IterableWrapperFactory, project: XdProject?, association: AssociationEndMetaData
    ): PropertyValueResolver = object : PropertyValueResolver {
        override fun getPropertyName() = propertyName ?: association.name
        override fun get(entity: Entity) = iterableWrapperFactory.wrap(getter(entity.toXd()).asIterable())
        override fun isChanged(entity: TransientEntity) = changed(entity.toXd())
        override fun getAddedLinks(entity: TransientEntity) = added(entity.toXd()).map { it.entity }
        override fun getRemovedLinks(entity: TransientEntity) = removed(entity.toXd()).map { it.entity }
    }
}

/** Bean "valueResolverBuilderFactory": makes the builders. */
@Component("valueResolverBuilderFactory")
class ValueResolverBuilderFactory {
    fun <T : XdEntity> create(type: XdEntityType<T>) = ValueResolverBuilder(type)
}
