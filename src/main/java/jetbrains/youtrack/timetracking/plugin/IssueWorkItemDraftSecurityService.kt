/*
 * Decides access to work item drafts in the same way for every operation. Removed users are
 * refused and system users are allowed. Anyone else can reach only drafts they created.
 */
package jetbrains.youtrack.timetracking.plugin

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.PerTypeEntitySecurity
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.timetracking.persistence.XdWorkItemDraft
import jetbrains.youtrack.timetracking.persistence.getTimeTrackingSettings

import kotlinx.dnq.XdEntityType
import kotlinx.dnq.util.getSafe

import org.springframework.stereotype.Service

@Service
class IssueWorkItemDraftSecurityService : PerTypeEntitySecurity<XdWorkItemDraft> {
    override fun getXdEntityType(): XdEntityType<XdWorkItemDraft>
        = XdWorkItemDraft

    override fun isAccessible(xdEntity: XdWorkItemDraft, operation: Operation, user: XdUser): Boolean {
        if (user.isRemoved) return false
        if (user.isSystem) return true

        val ownDraft = xdEntity.creator == user
        // When the project lookup gives null, ownership alone decides.
        val project = xdEntity.issue.getSafe(XdIssue::project) ?: return ownDraft
        // Otherwise the creator also needs time tracking enabled in the project and
        // CREATE_WORK_ITEM there, and the operation is never consulted.
        return ownDraft && project.getTimeTrackingSettings().enabled && security.hasPermission(user, Permission.CREATE_WORK_ITEM, project)
    }
}
