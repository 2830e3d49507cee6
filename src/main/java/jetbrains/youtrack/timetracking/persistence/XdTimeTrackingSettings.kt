/*
 * Stores each project's time tracking settings as an entity linked one-to-one with the project,
 * and adds issue properties that read and write spent time and estimate through the period fields
 * those settings name. The settings hold the enabled flag, the allowed work item types, the
 * estimate and spent time field links and the child work item attributes. A flush check rejects
 * one field being used for both estimate and spent time. The issue properties look up the
 * project's settings on each access, take the chosen field's prototype and pass the call to
 * periodFieldType; they do nothing when that field is not set.
 */
package jetbrains.youtrack.timetracking.persistence

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.annotations.Access
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.persistent.userFriendlyFail
import jetbrains.youtrack.timetracking.periodFieldType
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributePrototype
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemProjectAttribute
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.toList
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdChildren0_N
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1
import org.joda.time.Period

@ApiClass(disableExtensionPropertiesSearch = true)
class XdTimeTrackingSettings(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdTimeTrackingSettings>("TimeTrackingSettings", TransientStoreContainer) {
        /**
         * Creates settings with every existing work item type allowed, then runs init on the
         * created entity, so init can override those defaults.
         */
        fun new(project: XdProject, init: (XdTimeTrackingSettings.() -> Unit)? = null): XdTimeTrackingSettings {
            return XdTimeTrackingSettings.new {
                this.project = project
                this.resetWorkTypes()
            }.also { init?.invoke(it) }
        }

        /**
         * Plugin-facing variant with the same defaults and no init block.
         */
        @ApiMethod(scopes = [ApiScope.PLUGIN])
        fun new(project: XdProject): XdTimeTrackingSettings {
            return XdTimeTrackingSettings.new {
                this.project = project
                this.resetWorkTypes()
            }
        }
    }

    /**
     * When the project is deleted, these settings are deleted with it (CASCADE on target delete).
     */
    var project: XdProject by xdLink1(XdProject::timeTrackingSettings, onTargetDelete = OnDeletePolicy.CASCADE,
        onDelete = OnDeletePolicy.FAIL)

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)])
    var enabled by xdBooleanProp()

    /**
     * Deleting a work item type only removes it from this set.
     */
    val workItemTypes by xdLink0_N(XdWorkItemType::usages, onTargetDelete = OnDeletePolicy.CLEAR,
        onDelete = OnDeletePolicy.FAIL)

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.R)])
    var estimate by xdLink0_1(XdPeriodProjectCustomField, onTargetDelete = OnDeletePolicy.CLEAR)

    /**
     * Exposed and stored under the name timeSpent, while the Kotlin name stays spentTime.
     */
    @ApiProperty(name = "timeSpent", access = [ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.R)])
    var spentTime by xdLink0_1(XdPeriodProjectCustomField, "timeSpent", onTargetDelete = OnDeletePolicy.CLEAR)

    val attributes: XdMutableQuery<XdWorkItemProjectAttribute> by xdChildren0_N(XdWorkItemProjectAttribute::timeTrackingSettings)

    // A new project attribute is linked to all values of its prototype
    fun findOrCreateAttribute(prototype: XdWorkItemAttributePrototype): XdWorkItemProjectAttribute {
        // Loads all attributes and scans them for one with this prototype, so each prototype gets
        // at most one attribute here. A new attribute is linked to every value of the prototype in
        // both directions.
        return attributes.toList().firstOrNull { it.prototype == prototype } ?: XdWorkItemProjectAttribute.new {
            this.prototype = prototype
            timeTrackingSettings = this@XdTimeTrackingSettings
            prototype.values.asSequence().forEach {
                it.attributes.add(this)
                values.add(it)
            }
        }
    }

    fun resetWorkTypes() {
        // Clearing first makes the set match XdWorkItemType.all() exactly, dropping any earlier
        // choices.
        workItemTypes.clear()
        workItemTypes.addAll(XdWorkItemType.all())
    }

    override fun beforeFlush() {
        super.beforeFlush()

        // The estimate null check first means two unset fields pass. The entity is passed to the
        // failure only while it is not being removed.
        if (estimate != null && estimate == spentTime) {
            if (isRemoved) {
                userFriendlyFail(localizer.localizedMsg("TimeTrackingSettings.Time_spent_and_estimate_can_t_be_same_field"))
            } else {
                userFriendlyFail(localizer.localizedMsg("TimeTrackingSettings.Time_spent_and_estimate_can_t_be_same_field"), this)
            }
        }
    }
}

/**
 * Project side of the one-to-one link, stored under the property name timeTrackingSettings.
 */
var XdProject.timeTrackingSettings: XdTimeTrackingSettings by xdLink1(
        XdTimeTrackingSettings::project,
        dbPropertyName = "timeTrackingSettings",
        onDelete = OnDeletePolicy.CASCADE
)

/**
 * The explicit JVM names keep this function and the extension below apart, since both would
 * otherwise compile to the same static signature.
 */
@JvmName("timeTrackingSettingsOf")
fun getTimeTrackingSettings(project: XdProject) = project.timeTrackingSettings

@JvmName("timeTrackingSettingsOfProject")
fun XdProject.getTimeTrackingSettings() = timeTrackingSettings

/**
 * Defaults to the logged-in user; the permission is checked within this project.
 */
fun XdProject.canCreateWorkItem(user: XdUser = loggedInUser): Boolean {
    return security.hasPermission(user, Permission.CREATE_WORK_ITEM, this)
}

/**
 * Null when the project has no spent time field; assigning then does nothing.
 */
var XdIssue.spentTimeInMinutes: Int? by minutesDelegate {
    it.project.timeTrackingSettings.spentTime
}

var XdIssue.estimateInMinutes: Int? by minutesDelegate {
    it.project.timeTrackingSettings.estimate
}

var XdIssue.ttSpentTime: Period? by periodDelegate {
    it.project.timeTrackingSettings.spentTime
}

var XdIssue.ttEstimate: Period? by periodDelegate {
    it.project.timeTrackingSettings.estimate
}

/**
 * True only when tracking is enabled and both period fields are chosen.
 */
val XdTimeTrackingSettings.setupComplete get() = enabled && estimate != null && spentTime != null

/**
 * The field lambda runs on every get and set, so a change to the project's settings takes effect
 * at once. A null field or prototype makes get return null and set do nothing.
 */
fun minutesDelegate(field: (XdIssue) -> XdPeriodProjectCustomField?): ReadWriteProperty<XdIssue, Int?> {
    return object : ReadWriteProperty<XdIssue, Int?> {
        override fun getValue(thisRef: XdIssue, property: KProperty<*>): Int? {
            return field(thisRef)?.prototype?.let {
                periodFieldType.getValueInMinutes(thisRef, it)
            }
        }

        override fun setValue(thisRef: XdIssue, property: KProperty<*>, value: Int?) {
            field(thisRef)?.prototype?.let {
                periodFieldType.setValueInMinutes(thisRef, it, value, true)
            }
        }
    }
}

/**
 * Same lookup as minutesDelegate, but reads and writes Period values instead of minutes.
 */
private fun periodDelegate(field: (XdIssue) -> XdPeriodProjectCustomField?): ReadWriteProperty<XdIssue, Period?> {
    return object : ReadWriteProperty<XdIssue, Period?> {
        override fun getValue(thisRef: XdIssue, property: KProperty<*>): Period? {
            return field(thisRef)?.prototype?.let {
                periodFieldType.getValue(thisRef, it)
            }
        }

        override fun setValue(thisRef: XdIssue, property: KProperty<*>, value: Period?) {
            field(thisRef)?.prototype?.let {
                periodFieldType.setValue(thisRef, it, value)
            }
        }
    }
}
