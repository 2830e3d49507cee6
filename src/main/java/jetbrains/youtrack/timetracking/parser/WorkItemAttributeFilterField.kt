/*
 * Wraps a work item attribute field as a filter field. The id and presentation are delegated to
 * the wrapped field, and project scope is answered from the prototype's instances. find maps an id
 * back to a prototype and, through findFilterField, to a new wrapper. getUsedIn and
 * isAccessibleInProject both walk from instances to the project of their time-tracking settings.
 */
package jetbrains.youtrack.timetracking.parser

import jetbrains.charisma.keyword.FilterField
import jetbrains.charisma.keyword.findEntityById
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributePrototype

import kotlinx.dnq.toXd
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.toList

open class WorkItemAttributeFilterField : FilterField {

    constructor(_baseField: IField? = null) : super(_baseField)

    override val id: String
        get() = baseField.uniqueId

    override val presentation: String
        get() = baseField.presentation

    /**
     * The prototype's name is used when the id resolves to an entity; otherwise the presentation
     * is used.
     */
    override val name: String
        get() = findEntityById(baseField.uniqueId)?.toXd<XdWorkItemAttributePrototype>()?.name
                ?: presentation


    override fun find(id: String): FilterField? {
        val entity = findEntityById(id)
        // Ids of other entity types return null, so toXd is applied only to prototype entities.
        if (entity == null || entity.type != XdWorkItemAttributePrototype.entityType) {
            return null
        }
        val prototype = entity.toXd<XdWorkItemAttributePrototype>()
        val field = prototype.findFilterField() ?: return null
        return WorkItemAttributeFilterField(field)
    }

    override fun isAccessible(): Boolean {
        return true
    }


    /**
     * The unchecked cast throws ClassCastException when baseField is not a WorkItemAttributeField,
     * and both project queries below depend on it.
     */
    private fun workItemAttributeField(): WorkItemAttributeField {
        return baseField as WorkItemAttributeField
    }

    /**
     * Each mapDistinct drops duplicates, so a project shared by several instances is listed once.
     */
    override fun getUsedIn(): List<XdProject>? {
        return workItemAttributeField().prototype.instances
                .mapDistinct { it.timeTrackingSettings }
                .mapDistinct { it.project }
                .toList()
    }

    override fun isAccessibleInProject(project: XdProject): Boolean {
        return workItemAttributeField().prototype.instances
                .filter { it.timeTrackingSettings.project eq project }
                .isNotEmpty
    }
}
