/*
 * Mutable property reference to workDays: get returns the List held by a WorkTimeSettings receiver
 * and set replaces it.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.WorkTimeSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

// Mutable property reference to WorkTimeSettings.workDays.
internal object GlobalTimeTrackingSettingsRestDocClosure1x2x7 :
    MutablePropertyReference1Impl(WorkTimeSettings::class.java, "workDays", "getWorkDays()Ljava/util/List;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as WorkTimeSettings).workDays
    }

    /**
     * Erasure means the cast checks only that value is a List, not its elements, so wrong element
     * types fail later on use.
     */
    @Suppress("UNCHECKED_CAST")
    override fun set(receiver: Any?, value: Any?) {
        (receiver as WorkTimeSettings).workDays = value as List<Int>
    }
}
