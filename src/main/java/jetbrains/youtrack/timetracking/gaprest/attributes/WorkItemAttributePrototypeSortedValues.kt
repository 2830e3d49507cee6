/*
 * Supplies the collection of an attribute prototype's values in ordinal order. When invoked with
 * the usual child-collection arguments, it builds a ChildDatabaseEntities over them. That
 * collection's entities come from the prototype captured in the constructor, not from the source
 * argument.
 */
package jetbrains.youtrack.timetracking.gaprest.attributes

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.ChildDatabaseEntities
import kotlin.jvm.functions.Function4
import kotlinx.dnq.query.sortedBy

internal class WorkItemAttributePrototypeSortedValues(private val prototype: WorkItemAttributePrototype)
    : Function4<WorkItemAttributePrototype, String, String, Class<out WorkItemAttributeValue>?, Collection<WorkItemAttributeValue>> {

    override fun invoke(source: WorkItemAttributePrototype, name: String, oppositeName: String, type: Class<out WorkItemAttributeValue>?): Collection<WorkItemAttributeValue> {
        return object : ChildDatabaseEntities<WorkItemAttributePrototype, WorkItemAttributeValue>(source, name, oppositeName, type) {
            override val iterable: Iterable<Entity> get() {
                // The result is re-queried on each access and sorted by the value ordinal property
                // rather than returned in storage order.
                return prototype.xdEntity.values.sortedBy(WorkItemAttributePrototypeValueOrdinalProperty).entityIterable
            }

        }
    }
}
