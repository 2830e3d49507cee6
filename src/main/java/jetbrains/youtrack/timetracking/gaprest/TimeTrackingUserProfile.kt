/*
 * Exposes a user's time-tracking profile over REST. The stored profile sits in profile, and the id
 * follows that profile's user. periodFormat is read by wrapping the stored format, and updateFrom
 * writes a sent format back to the profile.
 */
package jetbrains.youtrack.timetracking.gaprest

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.util.SingletonEntity
import kotlin.reflect.KProperty
import jetbrains.youtrack.timetracking.plugin.profile.TimeTrackingUserProfile as Profile

/** The time-tracking section of a user's profile: the format periods are shown in. */
@RestPublic
open class TimeTrackingUserProfile : SingletonEntity() {
    var profile: Profile? = null

    /**
     * Without a profile, or a profile without a user, the id falls back to the singleton's own id.
     */
    override val id: String
        get() = profile?.user?.xdId ?: super.id

    var periodFormat: PeriodFieldFormat? by nullableDelegate {
        object : PropertyDelegate<TimeTrackingUserProfile, PeriodFieldFormat?>() {
            override fun getValue(thisRef: TimeTrackingUserProfile, property: KProperty<*>) =
                thisRef.profile?.periodFormat?.let { XodusDatabase.wrap(PeriodFieldFormat::class.java, it.entity) }
        }
    }

    override fun updateFrom(that: Entity) {
        that as TimeTrackingUserProfile
        if (that.provides(TimeTrackingUserProfile::periodFormat)) {
            // Both !! need a loaded profile and a non-null format in the update; find resolves the
            // sent entity to its stored counterpart.
            profile!!.periodFormat = that.periodFormat!!.find().xdEntity
        }
    }
}
