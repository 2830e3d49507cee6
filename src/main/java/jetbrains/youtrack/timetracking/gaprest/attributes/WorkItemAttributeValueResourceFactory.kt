/*
 * Serves a work item's attribute list as a read-only sub-resource by wrapping the parent and the
 * property in an attribute sequence.
 */
package jetbrains.youtrack.timetracking.gaprest.attributes

import jetbrains.gap.resource.childSecurityFilter
import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.youtrack.timetracking.gaprest.BaseWorkItem

import kotlin.reflect.KProperty1

object WorkItemAttributeValueResourceFactory : ReadOnlyResourceFactory<BaseWorkItem, List<WorkItemAttribute>> {
  override fun getSubResourceForEntity(parent: BaseWorkItem,
                                       property: KProperty1<BaseWorkItem, List<WorkItemAttribute>>,
                                       filter: ((BaseWorkItem, Any) -> Boolean)?): Any? {
    // The filter argument is not passed on, and childSecurityFilter() is used in its place.
    return WorkItemAttributeValueResourceFactoryAttributeSequence(parent, property, childSecurityFilter())
  }
}
