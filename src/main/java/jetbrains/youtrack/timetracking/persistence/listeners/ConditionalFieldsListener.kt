package jetbrains.youtrack.timetracking.persistence.listeners

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.timetracking.persistence.getTimeTrackingSettings
import org.springframework.stereotype.Service

/**
 * The class ensures that it is forbidden to add a condition to the project custom field
 * used as either the "Estimation" or the "Spent Time" field while time tracking is enabled.
 * When time tracking is disabled, both fields are detached from the settings instead.
 */
@Service
class ConditionalFieldsListener : SelfRegisteredXdListener<XdProjectCustomField>() {

    override fun updatedSyncBeforeConstraints(old: XdProjectCustomField, current: XdProjectCustomField) {

        // Only a field that has a condition is checked, so clearing a condition is always
        // accepted.
        if (current.condition != null) {

            val settings = getTimeTrackingSettings(current.project)

            // The match is on the project custom field itself, so fields used for neither
            // estimation nor spent time return here untouched.
            val messageId = when (current) {
                settings.estimate -> "ConditionalFieldsListener.cant_add_condition_to_estimation"
                settings.spentTime -> "ConditionalFieldsListener.cant_add_condition_to_spent_time"
                else -> null
            } ?: return

            // With time tracking enabled the whole change is rejected. With it disabled, both
            // fields are detached, even when only one of them received the condition.
            if (settings.enabled) {
                throw ConstraintsValidationException(
                        UserConstraintValidationException(localizer.localizedMsg(messageId), current.entity as TransientEntity)
                )
            } else {
                settings.estimate = null
                settings.spentTime = null
            }

        }
    }
}
