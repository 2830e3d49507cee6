/*
 * Mutable property reference to minutesADay: get reads the Int from a WorkTimeSettings receiver
 * and set writes it back.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.WorkTimeSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

// Mutable property reference to WorkTimeSettings.minutesADay.
internal object GlobalTimeTrackingSettingsRestDocClosure1x2x5 :
    MutablePropertyReference1Impl(WorkTimeSettings::class.java, "minutesADay", "getMinutesADay()I", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as WorkTimeSettings).minutesADay
    }

    /**
     * Accepts any Number and truncates through toInt, so 480.9 stores 480; a non-Number value
     * throws ClassCastException.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as WorkTimeSettings).minutesADay = (value as Number).toInt()
    }
}
