/*
 * REST view of a draft work item, backed by an XdWorkItemDraft, that exposes its issue internally.
 * It grants read access through the security service and lets the author be set to the logged-in
 * user or, with CREATE_NOT_OWN_WORK_ITEM in the issue's project, to anyone else.
 */
package jetbrains.youtrack.timetracking.gaprest

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.timetracking.persistence.XdWorkItemDraft

open class DraftWorkItem : BaseWorkItem() {
  override val xdEntity: XdWorkItemDraft by entityDelegate(this)

  @RestInternal
  open val issue: Issue by readOnlyDelegate { XodusDatabase.wrap(Issue::class.java, xdEntity.issue.entity) }

  override fun isAccessible(): Boolean =
    security.isAccessible(xdEntity, Operation.READ)

  /**
   * Setting yourself as author always passes; any other user needs the project-level permission.
   */
  override fun canUpdateWorkItemAuthor(user: XdUser): Boolean {
    return user == loggedInUser || security.hasPermission(loggedInUser, Permission.CREATE_NOT_OWN_WORK_ITEM, xdEntity.issue.project)
  }
}
