// Stand-in for YouTrack's old REST path parameter transformers: an id in the path to the entity it names.
package jetbrains.youtrack.host

import jetbrains.mps.webr.rpc.rest.runtime.Transformers
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType

fun registerTransformers() {
    Transformers.register("projectById") { XdProject.findByShortName(it)?.entity }
    Transformers.register("issueById") { XdIssue.findByIdReadable(it)?.entity }
    Transformers.register("workTypeById") { XdWorkItemType.findById(it) }
    Transformers.register("workItemById") { XdIssueWorkItem.findById(it) }
}
