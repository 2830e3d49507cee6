/*
 * Serves the workItems collection of IssueTimeTracker through a Xodus child-sequence resource that
 * overrides creation and access checks. A create request that carries a draftId parameter reports
 * that draft and copies the posted fields onto the resulting item. Any other create falls back to
 * the inherited creation. Reads need access to the parent tracker. Writes also need tracking
 * enabled and CREATE_WORK_ITEM in the issue's project.
 */
package jetbrains.youtrack.timetracking.gaprest

import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.resource.ChildEntitySequenceResourceFactory
import jetbrains.youtrack.gaprest.db.resource.XodusChildEntitySequenceResource
import jetbrains.youtrack.gaprest.filters.gapRequest
import jetbrains.charisma.main.findById

import kotlin.reflect.KMutableProperty1

import javax.ws.rs.ForbiddenException
import javax.ws.rs.NotFoundException

internal object IssueWorkItems :
    ChildEntitySequenceResourceFactory<IssueTimeTracker, IssueWorkItem>(IssueWorkItem::class.java) {
    override fun getSubResourceForEntity(
        parent: IssueTimeTracker,
        property: KMutableProperty1<IssueTimeTracker, Collection<IssueWorkItem>>,
        meta: MetaData<IssueTimeTracker, Collection<IssueWorkItem>>
    ): Any {
        return object : XodusChildEntitySequenceResource<IssueTimeTracker, IssueWorkItem>(parent, property, meta) {
            override fun doCreate(entity: IssueWorkItem): IssueWorkItem {
                // gapRequest is read with a safe call, so when there is no current request the
                // create proceeds as if no draftId was given.
                val draftId = gapRequest?.getParameter("draftId")
                if (draftId != null) {
                    // a work item created from a draft is produced by reporting that draft
                    val draftWorkItem: DraftWorkItem =
                        findById<DraftWorkItem>(DraftWorkItem::class, draftId) ?: throw LocalizedBadRequestException(
                            "Issue.no_draft_with_id",
                            draftId
                        )
                    val item = XodusDatabase.wrap(IssueWorkItem::class.java, draftWorkItem.xdEntity.report().entity)
                    // The posted entity's fields are applied over the item produced by report(),
                    // so request values take precedence over the draft's.
                    item.updateFrom(entity)
                    return item
                }
                return super.doCreate(entity)
            }

            override fun assertAccess() {
                // An inaccessible parent yields 404 rather than 403, so the caller cannot tell it
                // exists.
                if (!parent.canAccess()) {
                    throw NotFoundException()
                }
            }

            override fun assertUpdateAccess() {
                if (!parent.canAccess()) {
                    throw NotFoundException()
                }
                // Checked only after parent access passes. A parent the user cannot see therefore
                // yields 404, and a visible parent that fails this check yields 403.
                if (parent.enabled &&
                    security.hasPermission(loggedInUser, Permission.CREATE_WORK_ITEM, parent.xdEntity.project)
                ) {
                    return
                }
                throw ForbiddenException()
            }
        }
    }
}
