/*
 * Connects work item attribute prototypes to the search filter-field lookup. It resolves fields by
 * entity id and lists the readable ones when the wildcard type is requested. It also saves and
 * restores a field as a link to its prototype entity. Fields accepted by matches are wrapped as
 * WorkItemAttributeFilterField.
 */
package jetbrains.youtrack.timetracking.parser

import jetbrains.charisma.keyword.BaseField
import jetbrains.charisma.keyword.FilterFieldAware
import jetbrains.charisma.keyword.findEntityById
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributePrototype
import kotlinx.dnq.toXd
import org.springframework.stereotype.Service

@Service("workItemAttributesFilterFieldAware")
class WorkItemAttributesFilterFieldAware : FilterFieldAware {

    override fun getTypeWildCard(): String = ALL_WORK_ITEMS_ATTRIBUTES_FIELDS

    /**
     * Returns null both for ids that resolve to no entity and for ids of entities of another type.
     */
    override fun find(id: String): IField? =
        findEntityById(id)
            ?.takeIf { it.type == XdWorkItemAttributePrototype.entityType }
            ?.toXd<XdWorkItemAttributePrototype>()
            ?.findFilterField()

    /**
     * Only the wildcard type yields results, and any other set of type names gives an empty list.
     * The read check is made for loggedInUser rather than the user argument.
     */
    override fun getAccessibleFilterFields(user: XdUser, types: Set<String>, includeNonFilterFields: Boolean): Iterable<IField> {
        return if (types.contains(ALL_WORK_ITEMS_ATTRIBUTES_FIELDS)) {
            BaseField.findCategoryFields {
                it is WorkItemAttributeNode && isAccessible(it.field.prototype, Operation.READ, loggedInUser)
            }.asIterable()
        } else {
            emptyList<IField>()
        }
    }

    /**
     * Finds category fields by the prototype's presentation, then compares prototypes, so two
     * prototypes sharing a presentation aren't mixed up. A missing link returns null.
     */
    override fun getFilterField(entity: Entity, linkName: String): IField? =
        entity.getLink(linkName)?.toXd<XdWorkItemAttributePrototype>()?.let { prototype ->
            BaseField.findCategoryField(WorkItemAttributeField.getPresentation(prototype)) {
                it is WorkItemAttributeNode && it.field.prototype == prototype
            }
        }

    /**
     * A null field or any other field type leaves the existing link as it is.
     */
    override fun setFilterField(entity: Entity, linkName: String, field: IField?) {
        if (field !is WorkItemAttributeField) return
        entity.setLink(linkName, field.prototype.entity)
    }

    override fun matches(field: IField) =
        field is WorkItemAttributeField

    override fun wrap(field: IField) =
        WorkItemAttributeFilterField(field)

    companion object {
        // Type name returned by getTypeWildCard and tested in getAccessibleFilterFields.
        private const val ALL_WORK_ITEMS_ATTRIBUTES_FIELDS = "work_item_attributes"
    }
}
