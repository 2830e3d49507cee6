/*
 * Writes a security log entry whenever an updated work time settings entity has a changed
 * minutes-per-day value, recording the new value from the current state.
 */
package jetbrains.youtrack.timetracking.plugin

import jetbrains.youtrack.core.KSecurityLogging
import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.timetracking.persistence.XdWorkTimeSettings
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Component

@Component
open class WorkTimeSettingsListener : SelfRegisteredXdListener<XdWorkTimeSettings>() {

    override fun updatedSync(old: XdWorkTimeSettings, current: XdWorkTimeSettings) {

        // Changes to any other field pass without a log entry.
        if (old hasChanges XdWorkTimeSettings::minutesADay) {
            securityLogger.info { "WorkTimeSettings minutes per day changed to ${current.minutesADay}" }
        }
    }

    companion object : KSecurityLogging()
}
