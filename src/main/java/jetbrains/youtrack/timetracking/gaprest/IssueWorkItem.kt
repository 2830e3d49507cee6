/*
 * Exposes a persistent issue work item as a REST entity whose properties are read and written on
 * the wrapped XdIssueWorkItem through delegates, with duration converted between stored minutes
 * and DurationValue. Read and update access are decided by the security service on that same
 * persistent entity. When another entity's values are taken in, the base fields come first, then
 * date and duration.
 */
package jetbrains.youtrack.timetracking.gaprest

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.long_
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.timetracking.periodField.DurationValue
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import kotlin.reflect.KProperty

/** A work item of an issue: who did how much work on which day. */
@RestPublic
open class IssueWorkItem : BaseWorkItem() {
    override val xdEntity: XdIssueWorkItem by entityDelegate(this)

    var created: Long? by long_()
    var updated: Long? by long_()
    var date: Long by long_()

    var duration: DurationValue? by nullableDelegate {
        object : PropertyDelegate<IssueWorkItem, DurationValue?>() {
            /**
             * Reading always wraps the stored minutes, so this getter never yields null even
             * though the property type allows it.
             */
            override fun getValue(thisRef: IssueWorkItem, property: KProperty<*>) = DurationValue(thisRef.xdEntity.duration)

            override fun setValue(thisRef: IssueWorkItem, property: KProperty<*>, value: DurationValue?) {
                // A null duration is stored as 0 minutes, so after a write, clearing the duration
                // and setting it to zero read back the same.
                thisRef.xdEntity.duration = value?.getTargetMinutes() ?: 0
            }
        }
    }

    open val issue: Issue by readOnlyDelegate { XodusDatabase.wrap(Issue::class.java, xdEntity.issue.entity) }

    override fun isAccessible() = security.isAccessible(xdEntity, Operation.READ)

    override fun canUpdate() = security.isAccessible(xdEntity, Operation.UPDATE)

    override fun canUpdateWorkItemAuthor(user: XdUser): Boolean {
        // Keeping the current author needs no permission. Any other user as author needs
        // CREATE_NOT_OWN_WORK_ITEM for the logged-in user in the issue's project.
        return user == xdEntity.author || security.hasPermission(loggedInUser, Permission.CREATE_NOT_OWN_WORK_ITEM, xdEntity.issue.project)
    }

    override fun updateFrom(that: Entity) {
        // Of this class's own values, only date and duration are copied from the other entity.
        // Created, updated and issue stay as they are.
        super.updateFrom(that)
        apply(that, IssueWorkItem::date)
        apply(that, IssueWorkItem::duration)
    }
}
