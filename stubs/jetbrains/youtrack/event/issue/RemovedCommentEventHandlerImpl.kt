// Stand-in for YouTrack's description of a removed comment (the stand-in host has no comments, so none is made).
package jetbrains.youtrack.event.issue

import jetbrains.exodus.entitystore.EntityId

class RemovedCommentEventHandlerImpl {
    /** A comment of [issue] removed. */
    data class CommentRemovedDTO(val issue: EntityId)
}
