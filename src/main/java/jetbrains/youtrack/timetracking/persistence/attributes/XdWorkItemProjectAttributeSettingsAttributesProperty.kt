/*
 * Exposes XdTimeTrackingSettings.attributes as a reflective property object. Its get casts the
 * receiver to XdTimeTrackingSettings, so any other receiver fails the cast.
 */
package jetbrains.youtrack.timetracking.persistence.attributes

import jetbrains.youtrack.timetracking.persistence.XdTimeTrackingSettings
import kotlin.jvm.internal.PropertyReference1Impl

internal object XdWorkItemProjectAttributeSettingsAttributesProperty : PropertyReference1Impl(XdTimeTrackingSettings::class.java,
        "attributes", "getAttributes()Lkotlinx/dnq/query/XdMutableQuery;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as XdTimeTrackingSettings).attributes
    }
}
