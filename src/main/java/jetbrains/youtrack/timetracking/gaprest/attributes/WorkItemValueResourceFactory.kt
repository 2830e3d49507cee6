/*
 * Supplies the REST sub-resource for a work item attribute's value property. It returns a child
 * link bound to the parent attribute, and that link resolves submitted values through the parent.
 */
package jetbrains.youtrack.timetracking.gaprest.attributes

import jetbrains.gap.resource.components.ResourceFactory
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.link.ChildLink
import jetbrains.gap.resource.metadata.MetaData

import kotlin.reflect.KMutableProperty1

object WorkItemValueResourceFactory : ResourceFactory<WorkItemAttribute, WorkItemAttributeValue> {
    override fun getSubResourceForEntity(parent: WorkItemAttribute, property: KMutableProperty1<WorkItemAttribute, WorkItemAttributeValue>, meta: MetaData<WorkItemAttribute, WorkItemAttributeValue>): Any {
        // The anonymous object is both the child link and the delegate-based getter, so lookups
        // use the captured parent.
        return object : ChildLink<WorkItemAttribute, WorkItemAttributeValue>(parent, property, meta), DelegateBasedSubResourceGetter<WorkItemAttributeValue> {
            override fun doFind(value: WorkItemAttributeValue): WorkItemAttributeValue? {
                // The parent's findDatabaseEntity produces the result, which may be null, so what
                // can be found depends on what that attribute matches.
                return parent.findDatabaseEntity(value)
            }
        }
    }
}
