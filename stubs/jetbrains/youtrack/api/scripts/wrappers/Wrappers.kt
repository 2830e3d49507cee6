// Stand-in for YouTrack's scripting wrappers: how a workflow rule reads a property of an entity, and the plugins'
// factories of such readers for one property of one entity type.
package jetbrains.youtrack.api.scripts.wrappers

import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.metadata.EntityMetaData
import jetbrains.youtrack.core.persistent.issue.XdProject

/** Wraps the entities a rule reads (the scripts get them read-only). */
fun interface IterableWrapperFactory {
    fun wrap(entities: Iterable<Entity>): Iterable<Entity>
}

/** One property as a rule sees it: its value, whether the transaction changed it, the links it added and removed. */
interface PropertyValueResolver {
    fun getPropertyName(): String?
    fun get(entity: Entity): Any?
    fun isChanged(entity: TransientEntity): Boolean
    fun getAddedLinks(entity: TransientEntity): Iterable<Entity>?
    fun getRemovedLinks(entity: TransientEntity): Iterable<Entity>?
}

/** A plugin's resolver of the property [getPropertyName] of the entity type [getTypeName]. */
interface SpecificPropertyValueResolverFactory {
    fun getTypeName(): String
    fun getPropertyName(): String
    fun create(iterableWrapperFactory: IterableWrapperFactory, project: XdProject?, entityMetaData: EntityMetaData, propertyName: String): PropertyValueResolver
}
