/*
 * Read-only property reference that returns the id of a WorkTimeSettings receiver, a String per
 * its JVM signature.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.WorkTimeSettings
import kotlin.jvm.internal.PropertyReference1Impl

// Property reference to WorkTimeSettings.id.
internal object GlobalTimeTrackingSettingsRestDocClosure1x2x3 :
    PropertyReference1Impl(WorkTimeSettings::class.java, "id", "getId()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        // Receivers of another type throw ClassCastException here.
        return (receiver as WorkTimeSettings).id
    }
}
