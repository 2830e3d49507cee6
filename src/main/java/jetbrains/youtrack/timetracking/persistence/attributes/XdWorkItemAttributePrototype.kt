/*
 * Stores a work-item attribute prototype whose unique id is generated on creation and then used as
 * the raw link name on a work item's entity. getValue and setValue read and write that link
 * directly, with no typed property. Project-level instances link to the prototype, and the
 * prototype owns its possible values as children.
 */
package jetbrains.youtrack.timetracking.persistence.attributes

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiJsDocIgnore
import jetbrains.youtrack.core.annotations.ApiVisualIgnore
import jetbrains.youtrack.core.persistent.fieldLengthConstraint
import jetbrains.youtrack.core.persistent.xdRequiredStringWithCollapsedSpacesProp
import jetbrains.youtrack.timetracking.persistence.XdBaseWorkItem

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.toXd
import kotlinx.dnq.xdChildren0_N
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdRequiredStringProp

@ApiClass
@ApiJsDocIgnore
@ApiVisualIgnore
class XdWorkItemAttributePrototype(entity: Entity) : XdEntity(entity) {

    var id by xdRequiredStringProp(unique = true)

    var name by xdRequiredStringWithCollapsedSpacesProp(unique = true, constraints = fieldLengthConstraint)

    /**
     * Deleting the prototype cascades to its project instances, while deleting an instance only
     * clears it from this link.
     */
    val instances by xdLink0_N(XdWorkItemProjectAttribute::prototype, onDelete = OnDeletePolicy.CASCADE, onTargetDelete = OnDeletePolicy.CLEAR)

    val values by xdChildren0_N(XdWorkItemAttributeValue::prototype)

    /**
     * With a custom field number of 7, the id becomes __WORK_ITEM_ATTRIBUTE_FIELD___7, because the
     * template adds an underscore after the prefix.
     */
    override fun constructor() {
        super.constructor()
        // The id doubles as the name of the link from a work item to its value
        id = "${ATTRIBUTE_PREFIX}_${xdApplicationMetaData.getCustomFieldNumber()}"
    }

    companion object : XdNaturalEntityType<XdWorkItemAttributePrototype>("WorkItemAttributePrototype", TransientStoreContainer) {
        const val ATTRIBUTE_PREFIX = "__WORK_ITEM_ATTRIBUTE_FIELD__"

        /**
         * Returns null when nothing matches, and the unique id allows at most one match.
         */
        fun findPrototypeById(id: String): XdWorkItemAttributePrototype? =
                filter { it.id eq id }.firstOrNull()
    }

    fun getValue(workItem: XdBaseWorkItem): XdWorkItemAttributeValue? = workItem.entity.getLink(id)?.toXd()

    fun setValue(workItem: XdBaseWorkItem, value: XdWorkItemAttributeValue?) {
        // A null value removes the link and then returns early, while a non-null value sets the
        // link under this id.
        value ?: workItem.entity.deleteLinks(id)
        value ?: return
        workItem.entity.setLink(id, value.entityId)
    }
}
