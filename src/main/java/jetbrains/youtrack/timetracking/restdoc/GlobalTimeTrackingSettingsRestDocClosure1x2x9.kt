/*
 * Read-only property reference that reads firstDayOfWeek, an Int per its JVM signature, from a
 * WorkTimeSettings receiver.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.WorkTimeSettings
import kotlin.jvm.internal.PropertyReference1Impl

// Property reference to WorkTimeSettings.firstDayOfWeek.
internal object GlobalTimeTrackingSettingsRestDocClosure1x2x9 :
    PropertyReference1Impl(WorkTimeSettings::class.java, "firstDayOfWeek", "getFirstDayOfWeek()I", 0) {
    override fun get(receiver: Any?): Any? {
        // Any receiver that is not a WorkTimeSettings throws ClassCastException at this cast.
        return (receiver as WorkTimeSettings).firstDayOfWeek
    }
}
