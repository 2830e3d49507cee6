/*
 * Serves a read-only, multi-valued property listing the work item attributes declared for one
 * project. get ignores the entity and queries every attribute whose time tracking settings point
 * at the constructor's project. Change tracking reports nothing, and writes are rejected.
 */
package jetbrains.youtrack.timetracking.workflow

import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.scripts.wrappers.IterableWrapperFactory
import jetbrains.youtrack.api.scripts.wrappers.PropertyValueResolver
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.scripts.wrappers.ImmutableIterableWrapper
import jetbrains.youtrack.scripts.wrappers.getValueResolveUtil
import jetbrains.youtrack.scripts.wrappers.impl.ValueResolverImpl
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemProjectAttribute
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.filter

class ProjectWorkItemAttributesValueResolver(iterableWrapperFactory: IterableWrapperFactory,
                                             val project: XdProject?) : ValueResolverImpl(iterableWrapperFactory),
        PropertyValueResolver {

    companion object {
        /**
         * Property name this resolver answers to, also returned by getPropertyName.
         */
        const val PROPERTY_NAME = "workItemAttributeDeclarations"
    }

    override fun getPropertyName() = PROPERTY_NAME

    // Work item attributes of this resolver's project, regardless of the entity passed in
    override fun get(entity: Entity): Any {
        // The query runs again on each call, and the result is wrapped so it cannot be modified
        // through the wrapper.
        return ImmutableIterableWrapper.wrapImmutable(this, XdWorkItemProjectAttribute.all()
                .filter { it.timeTrackingSettings.project eq project }
                .asIterable())
    }

    override fun has(entity: Entity) = true
    /**
     * No added links, removed links, old value or change are ever reported, because the value
     * comes from a query each time.
     */
    override fun getAddedLinks(entity: TransientEntity) = null

    override fun getRemovedLinks(entity: TransientEntity) = null

    override fun getOldValue(entity: TransientEntity) = null

    override fun isChanged(entity: TransientEntity) = false

    override fun isAccessible(entity: Entity, user: Entity?, write: Boolean) = true

    /**
     * Writes always fail because the property is read-only.
     */
    override fun set(entity: Entity, value: Any?) {
        throw UnsupportedOperationException()
    }

    override fun getType(): Class<Iterable<*>> = Iterable::class.java
    override fun getTypeName() = XdWorkItemProjectAttribute.entityType
    override fun isPrimitive() = false
    /**
     * Multiple and non-primitive, so callers treat the value as a collection of attribute
     * entities.
     */
    override fun isMultiple() = true

    /**
     * Resolves a nested property by name against the attribute entity type and this resolver's
     * project.
     */
    override fun resolveProperty(name: String) =
            getValueResolveUtil().getPropertyValueResolver(iterableWrapperFactory, project,
                    getTypeName(), name)
}
