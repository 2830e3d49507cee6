/*
 * Exposes the values of a work item attribute prototype as a REST child collection, backed by a
 * Xodus child entity sequence. Reads and updates on the collection both depend on the parent
 * prototype's canAccess. Each value gets its own element resource that supports deletion and
 * resolves deeper path segments.
 */
package jetbrains.youtrack.timetracking.gaprest.attributes

import javax.ws.rs.NotFoundException
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.entity.ChildEntitySequenceElementResource
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.gaprest.db.resource.ChildEntitySequenceResourceFactory
import jetbrains.youtrack.gaprest.db.resource.XodusChildEntitySequenceResource
import kotlin.reflect.KMutableProperty1

object WorkItemAttributePrototypeResourceFactory :
    ChildEntitySequenceResourceFactory<WorkItemAttributePrototype, WorkItemAttributeValue>(WorkItemAttributeValue::class.java) {

    override fun getSubResourceForEntity(
        parent: WorkItemAttributePrototype,
        property: KMutableProperty1<WorkItemAttributePrototype, Collection<WorkItemAttributeValue>>,
        meta: MetaData<WorkItemAttributePrototype, Collection<WorkItemAttributeValue>>
    ): Any = object : XodusChildEntitySequenceResource<WorkItemAttributePrototype, WorkItemAttributeValue>(parent, property, meta) {

        // Write access uses the same parent check as reads, so anyone who can see the prototype
        // may also change its values.
        override fun assertUpdateAccess() {
            if (!parent.canAccess()) {
                throw NotFoundException()
            }
        }

        // Throwing NotFoundException means a denied caller gets an HTTP 404, not a 403.
        override fun assertAccess() {
            if (!parent.canAccess()) {
                throw NotFoundException()
            }
        }

        override fun getElementResource(element: WorkItemAttributeValue): Any {
            return object : ChildEntitySequenceElementResource<WorkItemAttributePrototype, WorkItemAttributeValue>(element, this, meta),
                DelegateBasedSubResourceGetter<WorkItemAttributeValue> {
                /**
                 * The entity is deleted directly, and null is returned in place of the removed
                 * value.
                 */
                override fun doDelete(): WorkItemAttributeValue? {
                    element.delete()
                    return null
                }

                /**
                 * Both supertypes provide getSubResource, so Kotlin requires this override; the
                 * explicit super call selects the delegate-based lookup for the {path} segment.
                 */
                @Path("{path}")
                override fun getSubResource(@PathParam("path") path: String): Any {
                    return super<DelegateBasedSubResourceGetter>.getSubResource(path)
                }
            }
        }
    }
}
