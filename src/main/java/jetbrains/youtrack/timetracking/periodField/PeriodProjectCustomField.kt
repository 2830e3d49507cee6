/*
 * Adds to a period-typed project custom field two read-only REST flags. They tell whether the
 * field is the project's spent time field or its estimation field while time tracking is enabled.
 * Each flag is computed once per entity and kept in a companion map held per context, so repeated
 * reads in that context skip the settings lookup.
 */
package jetbrains.youtrack.timetracking.periodField

import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.gapContextLazy
import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.timetracking.persistence.XdPeriodProjectCustomField
import jetbrains.youtrack.timetracking.persistence.timeTrackingSettings

@RestPublic open class PeriodProjectCustomField : ProjectCustomField() {
    companion object {
        // Per-context caches of whether a project field is the spent time / estimation field
        val cachedIsSpentTime: HashMap<Entity, Boolean> by gapContextLazy { HashMap<Entity, Boolean>() }

        val cachedIsEstimation: HashMap<Entity, Boolean> by gapContextLazy { HashMap<Entity, Boolean>() }
    }

    override val xdEntity: XdPeriodProjectCustomField by entityDelegate<XdPeriodProjectCustomField>()

    @RestInternal val isSpentTime by readOnlyDelegate {
        // If time tracking is disabled, or enabled is null, takeIf yields null and the result is
        // false. Whatever is computed first stays cached for that entity in the current context.
        cachedIsSpentTime.getOrPut(entity) {
            val timeTrackingSettings = xdEntity.project.timeTrackingSettings
                    .takeIf { it.enabled == true }

            timeTrackingSettings?.spentTime == xdEntity
        }

    }

    @RestInternal val isEstimation by readOnlyDelegate {
        // Same rule as isSpentTime, but compared against the estimate field and stored in its own
        // map.
        cachedIsEstimation.getOrPut(entity) {
            val timeTrackingSettings = xdEntity.project.timeTrackingSettings
                    .takeIf { it.enabled == true }

            timeTrackingSettings?.estimate == xdEntity
        }

    }

}
