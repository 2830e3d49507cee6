/*
 * Exposes an issue's time tracking as a REST entity: whether tracking is on in the issue's
 * project, the issue's work items, the issue's single draft work item, and a template for a new
 * item. Every property is computed from the wrapped XdIssue when it is read, not stored on this
 * object. The work item collection is bound to the "TIME_TRACKING" link, and its sub-resource
 * requests go to IssueWorkItems. Reading follows READ access to the issue. Updating needs tracking
 * enabled, UPDATE access to the issue and CREATE_WORK_ITEM in the project.
 */
package jetbrains.youtrack.timetracking.gaprest

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.IssuePlugin
import jetbrains.gap.resource.SecondarySerializer
import jetbrains.gap.resource.childSecurityFilter
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.helpers.bidir_collection
import jetbrains.youtrack.gaprest.db.resource.ChildEntityResourceFactory
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.timetracking.persistence.XdWorkItemDraft
import jetbrains.youtrack.timetracking.persistence.getTimeTrackingSettings
import jetbrains.youtrack.timetracking.plugin.profile.timeTrackingProfileService

import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1

@RestPublic
@SecondarySerializer
open class IssueTimeTracker : DatabaseEntity(), IssuePlugin {
    override val xdEntity: XdIssue by entityDelegate<XdIssue>()

    /**
     * Read from the project's time-tracking settings on every access, so turning tracking off in
     * the project takes effect here at once.
     */
    open val enabled: Boolean by readOnlyDelegate { xdEntity.project.getTimeTrackingSettings().enabled }

    /**
     * The factory lambda wraps the source issue as an Issue and builds a TimeTrackerIssueWorkItems
     * over it, using the link name and opposite name it is given.
     */
    var workItems: Collection<IssueWorkItem> by bidir_collection(
        IssueWorkItem::class.java,
        "TIME_TRACKING"
    ) { source: IssueTimeTracker, name: String, oppositeName: String, type: Class<out IssueWorkItem>? ->
        TimeTrackerIssueWorkItems(
            XodusDatabase.wrap(Issue::class.java, source.xdEntity.entity),
            name,
            oppositeName,
            type
        )
    }.by("TIME_TRACKING").resource(IssueWorkItems)

    @RestInternal
    var draftWorkItem: DraftWorkItem? by nullableDelegate {
        object : PropertyDelegate<IssueTimeTracker, DraftWorkItem?>(
            PropertyMetaData("draftWorkItem", ChildEntityResourceFactory(), childSecurityFilter())
        ) {
            /**
             * Looks up the issue's draft through XdWorkItemDraft.forIssue and returns null when
             * the issue has none.
             */
            override fun getValue(thisRef: IssueTimeTracker, property: KProperty<*>): DraftWorkItem? {
                return XdWorkItemDraft.forIssue(this@IssueTimeTracker.xdEntity)?.let {
                    XodusDatabase.wrap(DraftWorkItem::class.java, it.entity)
                }
            }

            /**
             * Assigning the draft that is already attached returns early, so it is not deleted.
             * Assigning null deletes the existing draft and attaches nothing.
             */
            override fun setValue(thisRef: IssueTimeTracker, property: KProperty<*>, value: DraftWorkItem?) {
                // an issue keeps a single draft: the previous one is deleted before the new one is attached
                val oldValue = getValue(thisRef, property)
                if (oldValue != null) {
                    if (oldValue == value) {
                        return
                    }
                    oldValue.delete()
                }
                value?.let {
                    // A draft is attached by pointing its issue link at this issue; nothing is
                    // stored on the issue side.
                    it.xdEntity.issue = thisRef.xdEntity
                }
            }
        }
    }

    @RestInternal
    open val workItemTemplate: WorkItemTemplate by readOnlyDelegate {
        WorkItemTemplate(
            timeTrackingProfileService.getTimeTrackingProfile(
                loggedInUser
            ).lastCreatedWorkItem?.let { XodusDatabase.wrap(IssueWorkItem::class.java, it.entity) },
            XodusDatabase.wrap(Issue::class.java, xdEntity.entity)
        )
    }

    override fun isAccessible(): Boolean = xdEntity.isAccessible(Operation.READ)

    /**
     * The draft property is writable by anyone with CREATE_WORK_ITEM in the project. Every other
     * property falls back to the inherited check.
     */
    override fun canUpdateProperty(property: KProperty1<*, *>): Boolean {
        if (property == IssueTimeTrackerDraftWorkItemProperty) {
            return security.hasPermission(loggedInUser, Permission.CREATE_WORK_ITEM, xdEntity.project)
        }
        return super.canUpdateProperty(property)
    }

    /**
     * All three conditions must hold. They short-circuit in order, so a project with tracking off
     * is rejected before any security lookup.
     */
    override fun canUpdate(): Boolean =
        xdEntity.project.getTimeTrackingSettings().enabled &&
                xdEntity.isAccessible(Operation.UPDATE) &&
                security.hasPermission(loggedInUser, Permission.CREATE_WORK_ITEM, xdEntity.project)
}
