/*
 * Repoints the updatableBy and visibleTo links of work item project attributes from one user group
 * to another when groups are merged or deleted. It also reports whether a group is still
 * referenced through either link.
 */
package jetbrains.youtrack.timetracking.persistence.attributes

import jetbrains.youtrack.api.user.UserGroupMergeHandler
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.isNotEmpty
import org.springframework.stereotype.Service

@Service
class WorkItemAttributeGroupMergeHandler : UserGroupMergeHandler {

    override fun groupMerged(from: XdUserGroup, to: XdUserGroup) {
        XdWorkItemProjectAttribute.filter { it.updatableBy eq from }.asSequence().forEach {
            it.updatableBy = to
        }

        // This runs as a separate pass because an attribute may reference the group through one
        // link or both.
        XdWorkItemProjectAttribute.filter { it.visibleTo eq from }.asSequence().forEach {
            it.visibleTo = to
        }
    }

    /**
     * Deletion is handled as a merge into the successor, so no attribute keeps pointing at the
     * deleted group.
     */
    override fun groupDeleted(deleted: XdUserGroup, successor: XdUserGroup) {
        groupMerged(deleted, successor)
    }

    /**
     * The second query runs only when no attribute has the group in updatableBy.
     */
    override fun hasUsages(group: XdUserGroup): Boolean {
        return XdWorkItemProjectAttribute.filter { it.updatableBy eq group }.isNotEmpty() ||
                XdWorkItemProjectAttribute.filter { it.visibleTo eq group }.isNotEmpty()
    }
}
