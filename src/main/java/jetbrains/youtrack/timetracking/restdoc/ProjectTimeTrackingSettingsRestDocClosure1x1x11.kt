/*
 * Lets code that works through property references read and write workItemTypes on a
 * ProjectTimeTrackingSettings without a direct call.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.ProjectTimeTrackingSettings
import jetbrains.youtrack.timetracking.gaprest.WorkItemType
import kotlin.jvm.internal.MutablePropertyReference1Impl

// Mutable property reference to ProjectTimeTrackingSettings.workItemTypes
internal object ProjectTimeTrackingSettingsRestDocClosure1x1x11 : MutablePropertyReference1Impl(
    ProjectTimeTrackingSettings::class.java,
    "workItemTypes",
    "getWorkItemTypes()Ljava/util/Collection;",
    0
) {
    /**
     * The receiver cast is unchecked, so any other receiver type throws ClassCastException.
     */
    override fun get(receiver: Any?): Any? {
        return (receiver as ProjectTimeTrackingSettings).workItemTypes
    }

    /**
     * Null or any Collection passes the value cast, and element types are not checked here.
     */
    @Suppress("UNCHECKED_CAST")
    override fun set(receiver: Any?, value: Any?) {
        (receiver as ProjectTimeTrackingSettings).workItemTypes = value as Collection<WorkItemType>?
    }
}
