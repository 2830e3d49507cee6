// Stand-in for YouTrack's hook of group merge and delete: each handler moves what refers to a group to its successor.
package jetbrains.youtrack.api.user

import jetbrains.youtrack.core.persistent.user.XdUserGroup

interface UserGroupMergeHandler {
    /** [from] is merged into [to]. */
    fun groupMerged(from: XdUserGroup, to: XdUserGroup)

    /** [deleted] is deleted and [successor] takes its place. */
    fun groupDeleted(deleted: XdUserGroup, successor: XdUserGroup)

    /** Something refers to [group], so deleting it needs a successor. */
    fun hasUsages(group: XdUserGroup): Boolean
}
