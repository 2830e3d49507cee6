/*
 * Serves the logged-in user's work item drafts as a read-only REST collection. getAll queries
 * every draft, keeps only the current user's drafts on issues that are not deleted, sorts them by
 * creation time and wraps each database entity as a DraftWorkItem. getElementResource then exposes
 * each returned element together with its sub-resources.
 */
package jetbrains.youtrack.timetracking.gaprest

import javax.ws.rs.Path

import jetbrains.gap.resource.components.SequenceGetter
import jetbrains.gap.resource.components.impl.delegate.SingleValueWithSubResources
import jetbrains.gap.resource.toSequenceIfNeeded
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.timetracking.persistence.XdWorkItemDraft

import kotlinx.dnq.query.filter
import kotlinx.dnq.query.sortedBy
import kotlinx.dnq.query.toList

import mu.KLogging

@Path("users/me/draftWorkItems")
class DraftWorkItemsResource : SequenceGetter<DraftWorkItem> {

  override fun getAll(): Sequence<DraftWorkItem> =
      XdWorkItemDraft
          .all()
          .filter { it.issue.deleted eq null or (it.issue.deleted eq false) }
          .filter { it.creator eq loggedInUser }
          .sortedBy(XdWorkItemDraft::created)
          .toList()
          .map {
            XodusDatabase.wrap(DraftWorkItem::class.java, it.entity)
          }
          .toSequenceIfNeeded()

  override fun getElementResource(element: DraftWorkItem): Any {
    return SingleValueWithSubResources(element)
  }

  companion object : KLogging()
}
