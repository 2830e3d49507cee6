/*
 * Rescales stored durations after the length of a working day changes, using the ratio of new to
 * old minutes per day. scale first rewrites the duration of every work item. Then, for each period
 * project custom field, it rewrites positive values on that project's issues and positive integer
 * values in matching property-change events, flushing after each field. isScaling is true for the
 * whole run so other code can check whether scaling is in progress.
 */
package jetbrains.youtrack.timetracking.refactorings

import jetbrains.youtrack.api.application.RuleEngine
import jetbrains.youtrack.api.application.ruleEngineDisabled
import jetbrains.youtrack.api.application.runWith
import jetbrains.youtrack.api.events.eventIssueListenerDisabled
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.core.KSecurityLogging
import jetbrains.youtrack.core.flush
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.refactoring.processInBatches
import jetbrains.youtrack.timetracking.periodFieldType
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.XdPeriodProjectCustomField

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
@LocalScoped
class ScalePeriodValuesService {

    @Autowired
    private lateinit var ruleEngine: RuleEngine

    /**
     * Volatile so other threads see the current value; the finally block resets it to false even
     * when scaling throws.
     */
    @Volatile
    var isScaling = false
        private set

    fun scale(oldMinutesInDay: Int, newMinutesInDay: Int) {
        // Rules and issue event listeners stay off while stored values are rescaled
        runWith(ruleEngineDisabled, eventIssueListenerDisabled) {
            isScaling = true
            try {
                securityLogger.info { "scaling duration for work items" }
                // Unlike the field values below, every duration goes through scaleValues, so a
                // zero duration comes out as 1.
                processInBatches(XdIssueWorkItem.all(), "%d work items scaled") {
                    it.duration = scaleValues(it.duration, oldMinutesInDay, newMinutesInDay)
                }
                securityLogger.info { "scaling period values for issue fields" }
                XdPeriodProjectCustomField.all().asSequence().forEach { field ->
                    securityLogger.info {
                        "start scaling issues values for ${field.project.shortName} and '${field.prototype.name}'"
                    }
                    processInBatches(
                        field.project.issues, "%d issues in ${field.project.shortName} scaled"
                    ) {
                        val oldValue = periodFieldType.getValueInMinutes(it, field.prototype)
                        // Null and zero values are skipped so they are not raised to the minimum
                        // of 1.
                        if (oldValue != null && oldValue > 0) {
                            periodFieldType.setValueInMinutes(
                                it,
                                field.prototype,
                                scaleValues(oldValue, oldMinutesInDay, newMinutesInDay),
                                false
                            )
                        }
                    }
                    securityLogger.info {
                        "start scaling issue event values for ${field.project.shortName} and '${field.prototype.name}'"
                    }
                    // Selects modify-property events for this field's prototype on issues of this
                    // project, so the issue history matches the rescaled values.
                    processInBatches(
                        XdAbstractEvent.filter { event ->
                            eq(event.memberName, field.prototype.id) and eq(event.type, XdEventType.MODIFY_PROPERTY) and
                                    eq(event.issue?.project, field.project)
                        },
                        "%d issues events in ${field.project.shortName} scaled"
                    ) {
                        (it.propertyDirect as? Int)?.let { value ->
                            if (value > 0) {
                                it.setPropertyChange(
                                    scaleValues(value, oldMinutesInDay, newMinutesInDay),
                                    null
                                )
                            }
                        }
                    }
                    // Writes out this field's changes before the next field is processed.
                    flush()
                }
            } finally {
                isScaling = false
            }
        }
    }

    /**
     * Integer math multiplies first, then divides and truncates. For example, 90 minutes with the
     * day changing from 480 to 420 gives 90*420/480 = 78. The floor of 1 keeps small values from
     * dropping to 0.
     */
    internal fun scaleValues(value: Int, oldMinutesInDay: Int, newMinutesInDay: Int) =
        maxOf(value * newMinutesInDay / oldMinutesInDay, 1)

    /**
     * Supplies the securityLogger used for progress messages.
     */
    companion object : KSecurityLogging()
}
