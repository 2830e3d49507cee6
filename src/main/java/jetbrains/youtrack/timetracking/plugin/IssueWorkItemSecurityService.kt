/*
 * Decides who may read or change issue work items, and also offers a per-issue read check. Removed
 * users are refused, while system and service users pass. Others are judged by authorship and
 * project permissions, with reads and writes handled differently.
 */
package jetbrains.youtrack.timetracking.plugin

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.PerTypeEntitySecurity
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.isRead
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem

import kotlinx.dnq.XdEntityType
import kotlinx.dnq.util.getSafe

import org.springframework.stereotype.Service

@Service
class IssueWorkItemSecurityService : PerTypeEntitySecurity<XdIssueWorkItem> {

    override fun getXdEntityType(): XdEntityType<XdIssueWorkItem>
        = XdIssueWorkItem

    override fun isAccessible(xdEntity: XdIssueWorkItem, operation: Operation, user: XdUser): Boolean {
        if (user.isRemoved) return false
        if (user.isSystem || user.isService) return true

        val ownWorkItem = xdEntity.author == user
        // When the project lookup gives null, only the author gets access, whatever the operation.
        val project = xdEntity.issue.getSafe(XdIssue::project) ?: return ownWorkItem
        // The author may always read, and others need READ_WORK_ITEM. A write needs
        // UPDATE_WORK_ITEM on one's own item or UPDATE_NOT_OWN_WORK_ITEM otherwise, so even
        // authors are checked.
        return if (operation.isRead) {
            ownWorkItem || security.hasPermission(user, Permission.READ_WORK_ITEM, project)
        } else {
            val permission = if (ownWorkItem) Permission.UPDATE_WORK_ITEM else Permission.UPDATE_NOT_OWN_WORK_ITEM
            security.hasPermission(user, permission, project)
        }
    }

    /**
     * Checks only the project-level read permission and ignores authorship.
     */
    fun canReadWorkItems(issue: XdIssue, user: XdUser = loggedInUser): Boolean {
        return security.hasPermission(user, Permission.READ_WORK_ITEM, issue.project)
    }
}
