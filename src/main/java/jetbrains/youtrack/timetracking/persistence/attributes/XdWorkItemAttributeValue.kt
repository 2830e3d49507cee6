/*
 * Defines the stored entity for one named value under a work item attribute prototype, which owns
 * it as its parent and can link it to many project attributes. Values are ordered by an integer
 * ordinal. Before each flush, the entity trims its name and gives a new value with no ordinal a
 * place after its siblings.
 */
package jetbrains.youtrack.timetracking.persistence.attributes

import jetbrains.charisma.persistent.sortOrder.OrdinalBasedEntity
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.annotations.Access
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.annotations.ApiSince
import jetbrains.youtrack.core.persistent.fieldLengthConstraint
import jetbrains.youtrack.core.persistent.xdRequiredStringWithCollapsedSpacesProp
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdParent
import kotlin.reflect.KProperty1

@ApiClass
@ApiDoc("Value of a work item attribute.")
@ApiSince("2022.2")
class XdWorkItemAttributeValue(entity: Entity) : XdEntity(entity), OrdinalBasedEntity {
    companion object : XdNaturalEntityType<XdWorkItemAttributeValue>("WorkItemAttributeValue", TransientStoreContainer) {
        /**
         * This composite index pairs prototype and name, so value names are meant to be unique
         * within one prototype.
         */
        override val compositeIndices: List<List<KProperty1<XdWorkItemAttributeValue, *>>>
            get() = listOf(
                listOf(XdWorkItemAttributeValue::prototype, XdWorkItemAttributeValue::name)
            )
    }

    var prototype: XdWorkItemAttributePrototype by xdParent(XdWorkItemAttributePrototype::values)

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R)])
    @ApiDoc("Name of the attribute value")
    var name by xdRequiredStringWithCollapsedSpacesProp(constraints = fieldLengthConstraint)

    /**
     * With CLEAR on both sides, deleting either a value or a project attribute only drops the
     * links between them. Neither side is deleted.
     */
    val attributes: XdMutableQuery<XdWorkItemProjectAttribute> by xdLink0_N(
        XdWorkItemProjectAttribute::values,
        onDelete = OnDeletePolicy.CLEAR,
        onTargetDelete = OnDeletePolicy.CLEAR
    )

    var colorIndex by xdIntProp()

    /**
     * Zero counts as unset, which beforeFlush fills in for new entities.
     */
    override var ordinal by xdIntProp()

    override fun beforeFlush() {
        // Trimming only new or renamed values leaves names that were not touched unwritten.
        if (isNew || hasChanges(XdWorkItemAttributeValue::name)) {
            name = name.trim()
        }

        // A new value without an explicit ordinal is placed after the prototype's last value
        if (isNew && ordinal == 0) {
            // For example, if the sibling ordinals are 1 and 3, the new value gets 4.
            ordinal = prototype.values.asSequence().maxOf { it.ordinal } + 1
        }
    }
}
