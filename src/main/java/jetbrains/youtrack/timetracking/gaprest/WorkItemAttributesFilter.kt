/*
 * A REST filter value that names a work item attribute, the values to match, and whether items
 * with no value match. Its componentN functions let callers destructure it as (attribute, values,
 * unset).
 */
package jetbrains.youtrack.timetracking.gaprest

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.timetracking.gaprest.attributes.WorkItemAttributePrototype
import jetbrains.youtrack.timetracking.gaprest.attributes.WorkItemAttributeValue

/** Work items whose [attribute] has one of [values], or (if [unset]) no value. */
@RestInternal
open class WorkItemAttributesFilter : Entity() {
    var attribute: WorkItemAttributePrototype? by nullableDelegate()
    var values: List<WorkItemAttributeValue>? by nullableDelegate()
    var unset: Boolean by boolean()

    /**
     * Destructuring throws a NullPointerException when attribute is null, while a null values list
     * comes out empty.
     */
    operator fun component1() = attribute!!
    operator fun component2() = values.orEmpty()
    operator fun component3() = unset
}
