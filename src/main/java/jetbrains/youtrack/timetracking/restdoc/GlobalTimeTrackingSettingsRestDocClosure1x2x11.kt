/*
 * Read-only property reference that reads daysAWeek, an Int per its JVM signature, from a
 * WorkTimeSettings receiver.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.WorkTimeSettings
import kotlin.jvm.internal.PropertyReference1Impl

// Property reference to WorkTimeSettings.daysAWeek.
internal object GlobalTimeTrackingSettingsRestDocClosure1x2x11 :
    PropertyReference1Impl(WorkTimeSettings::class.java, "daysAWeek", "getDaysAWeek()I", 0) {
    override fun get(receiver: Any?): Any? {
        // A receiver of any other type fails here with ClassCastException.
        return (receiver as WorkTimeSettings).daysAWeek
    }
}
