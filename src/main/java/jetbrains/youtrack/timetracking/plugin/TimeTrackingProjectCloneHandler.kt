/*
 * Copies a project's time tracking setup onto a cloned project: the enabled flag, the estimate and
 * spent time fields, work item type usages and attribute values. Fields are not shared between
 * projects; each is replaced by the target project's own field with the same prototype. Work item
 * type usages are first cleared of the target settings and then re-added wherever the source
 * settings are used.
 */
package jetbrains.youtrack.timetracking.plugin

import jetbrains.charisma.customfields.persistence.getProjectCustomField
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.project.ProjectCloneHandler
import jetbrains.youtrack.timetracking.persistence.XdPeriodProjectCustomField
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType
import jetbrains.youtrack.timetracking.persistence.getTimeTrackingSettings
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.toList
import org.springframework.stereotype.Component

@Component
class TimeTrackingProjectCloneHandler : ProjectCloneHandler {
    override val prerequisites = ProjectCloneHandler.Prerequisites.FLUSH

    override fun clone(source: XdProject, target: XdProject) {
        val sourceSettings = source.getTimeTrackingSettings()
        val targetSettings = target.getTimeTrackingSettings()

        targetSettings.enabled = sourceSettings.enabled
        targetSettings.estimate = findCloneOf(target, sourceSettings.estimate)
        targetSettings.spentTime = findCloneOf(target, sourceSettings.spentTime)

        // Remove target settings from existing work item types usages
        XdWorkItemType.all().toList().filter { it.usages.toList().contains(targetSettings) }.forEach { it.usages.remove(targetSettings) }

        // Copy work item types usages
        XdWorkItemType.all().toList().filter { it.usages.toList().contains(sourceSettings) }.forEach { it.usages.add(targetSettings) }

        // Each source attribute gets a target attribute with the same prototype, found or created,
        // and the source's value entities are linked to it in both directions, so values are
        // shared rather than duplicated.
        sourceSettings.attributes.asSequence().forEach { sourceAttribute ->
            val attribute = targetSettings.findOrCreateAttribute(sourceAttribute.prototype)
            sourceAttribute.values.asSequence().forEach { value ->
                value.attributes.add(attribute)
                attribute.values.add(value)
            }
        }
    }

    /**
     * A null field or a missing prototype gives null; otherwise the cast requires the target
     * project's field to be a period field.
     */
    private fun findCloneOf(project: XdProject, field: XdPeriodProjectCustomField?): XdPeriodProjectCustomField? =
            field
                    ?.prototype
                    ?.let { project.getProjectCustomField(it) as XdPeriodProjectCustomField }
}
