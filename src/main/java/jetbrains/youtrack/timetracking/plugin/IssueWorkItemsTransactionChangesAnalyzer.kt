/*
 * Works out which issues a transaction affects when the change is to a work item entity.
 * isApplicableTo accepts a change only when the companion check finds the work item entity type.
 * getAffectedEntities then reports the owning issue only for updates that change more than mention
 * links and whose work item passes the READ access check.
 */
package jetbrains.youtrack.timetracking.plugin

import com.jetbrains.teamsys.dnq.database.EntityOperations
import jetbrains.exodus.database.EntityChangeType
import jetbrains.exodus.database.TransientEntityChange
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.workflow.configuration.TransactionChangesAnalyzer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import kotlinx.dnq.toXd
import kotlinx.dnq.util.getDBName

open class IssueWorkItemsTransactionChangesAnalyzer : TransactionChangesAnalyzer {

    override fun isApplicableTo(change: TransientEntityChange): Boolean = isIssueWorkItem(change.transientEntity)

    override fun getAffectedEntities(change: TransientEntityChange): Set<XdIssue> {
        // Only UPDATE changes can name an issue; every other change type falls through to the
        // empty set.
        if (EntityChangeType.UPDATE == change.changeType) {
            // Changes limited to the mentioned issues, users or articles links are ignored, so
            // re-linking mentions alone does not mark the issue affected.
            val hasChangesExceptingMentionedEntities = EntityOperations.hasChangesExcepting(
                    change.transientEntity,
                    XdIssueWorkItem::mentionedIssues.getDBName(),
                    XdIssueWorkItem::mentionedUsers.getDBName(),
                    XdIssueWorkItem::mentionedArticles.getDBName()
            )
            if (hasChangesExceptingMentionedEntities) {
                val workItem = change.transientEntity.toXd<XdIssueWorkItem>()
                // When READ access to the work item is denied, its issue is not reported.
                if (workItem.isAccessible(Operation.READ)) {
                    return hashSetOf(workItem.issue)
                }
            }
        }
        return hashSetOf()
    }

    companion object {
        /**
         * A null entity gives a null type for the comparison.
         */
        fun isIssueWorkItem(entity: Entity?) = XdIssueWorkItem.entityType == entity?.type
    }
}
