/*
 * Presents a work item's attributes as a read-only sequence whose elements are found by id or by
 * name and are returned wrapped as single-value resources with sub-resources.
 */
package jetbrains.youtrack.timetracking.gaprest.attributes

import jetbrains.gap.resource.components.impl.delegate.ReadOnlySequenceWithSubResources
import jetbrains.gap.resource.components.impl.delegate.singleValueWithSubResources
import jetbrains.youtrack.timetracking.gaprest.BaseWorkItem

import kotlin.reflect.KProperty1

class WorkItemAttributeValueResourceFactoryAttributeSequence internal constructor(parent: BaseWorkItem,
                                                                            property: KProperty1<BaseWorkItem, List<WorkItemAttribute>>,
                                                                            filter: ((BaseWorkItem, Any?) -> Boolean)?)
  : ReadOnlySequenceWithSubResources<BaseWorkItem, WorkItemAttribute>(parent, property, filter) {

  // Looks the attribute up by id first, then by name.
  override fun getElementById(id: String): Any {
    // The list is fetched once so that both searches scan the same elements.
    val workItemAttributes = getAll()
    // An id match always wins: if one attribute has id x and another has name x, a request for x
    // returns the first attribute.
    val element = workItemAttributes.firstOrNull { it.id == id }
      ?: workItemAttributes.firstOrNull { it.name == id }
      ?: throw elementNotFound(id)
    return getElementResource(element)
  }

  override fun getElementResource(element: WorkItemAttribute): Any = element.singleValueWithSubResources()
}
