// Stand-in for YouTrack's workflow transaction analyzer: tells the engine which issues a change of another entity touches.
package jetbrains.youtrack.api.workflow.configuration

import jetbrains.exodus.database.TransientEntityChange
import jetbrains.youtrack.core.persistent.issue.XdIssue

interface TransactionChangesAnalyzer {
    fun isApplicableTo(change: TransientEntityChange): Boolean
    fun getAffectedEntities(change: TransientEntityChange): Set<XdIssue>
}
