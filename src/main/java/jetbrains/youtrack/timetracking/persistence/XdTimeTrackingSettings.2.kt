package jetbrains.youtrack.timetracking.persistence

import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.timetracking.periodFieldType

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdLink1

import org.joda.time.Period

var XdProject.timeTrackingSettings: XdTimeTrackingSettings by xdLink1(
        XdTimeTrackingSettings::project,
        dbPropertyName = "timeTrackingSettings",
        onDelete = OnDeletePolicy.CASCADE
)

@JvmName("timeTrackingSettingsOf")
fun getTimeTrackingSettings(project: XdProject) = project.timeTrackingSettings

@JvmName("timeTrackingSettingsOfProject")
fun XdProject.getTimeTrackingSettings() = timeTrackingSettings

fun XdProject.canCreateWorkItem(user: XdUser = loggedInUser): Boolean {
    return security.hasPermission(user, Permission.CREATE_WORK_ITEM, this)
}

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

val XdTimeTrackingSettings.setupComplete get() = enabled && estimate != null && spentTime != null

fun minutesDelegate(field: (XdIssue) -> XdPeriodProjectCustomField?): ReadWriteProperty<XdIssue, Int?> {
    return object : ReadWriteProperty<XdIssue, Int?> {
        override fun getValue(thisRef: XdIssue, property: KProperty<*>): Int? {
            return field(thisRef)?.prototype?.let {
                periodFieldType.getValueInMinutes(thisRef, it as XdAbstractCustomFieldPrototype)
            }
        }

        override fun setValue(thisRef: XdIssue, property: KProperty<*>, value: Int?) {
            field(thisRef)?.prototype?.let {
                periodFieldType.setValueInMinutes(thisRef, it as XdAbstractCustomFieldPrototype, value, true)
            }
        }
    }
}

private fun periodDelegate(field: (XdIssue) -> XdPeriodProjectCustomField?): ReadWriteProperty<XdIssue, Period?> {
    return object : ReadWriteProperty<XdIssue, Period?> {
        override fun getValue(thisRef: XdIssue, property: KProperty<*>): Period? {
            return field(thisRef)?.prototype?.let {
                periodFieldType.getValue(thisRef, it as XdAbstractCustomFieldPrototype)
            }
        }

        override fun setValue(thisRef: XdIssue, property: KProperty<*>, value: Period?) {
            field(thisRef)?.prototype?.let {
                periodFieldType.setValue(thisRef, it as XdAbstractCustomFieldPrototype, value)
            }
        }
    }
}
