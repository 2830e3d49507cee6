// Stand-in for YouTrack's issue copy: the handlers plugins give it, and the host's copy of an issue (a draft's too).
package jetbrains.charisma.plugin

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.getProjectCustomField
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter

/** A plugin's part of an issue copy, called once the host has made [to] from [from]. */
interface IssueCopyHandler {
    fun handle(from: XdIssue, to: XdIssue)
}

/** A new issue of [project] with [from]'s summary, description and values of the fields both projects have, then every [IssueCopyHandler]. */
fun copyIssue(from: XdIssue, project: XdProject = from.project): XdIssue {
    val number = project.issues.asSequence().filter { !it.isDraft }.maxOfOrNull { it.numberInProject } ?: 0
    val copy = XdIssue.new {
        this.project = project
        numberInProject = number + 1
        summary = from.summary
        description = from.description
    }
    XdProjectCustomField.filter { it.project eq project }.asSequence().map { it.prototype }
        .filter { from.project.getProjectCustomField(it) != null }
        .forEach { prototype -> prototype.getValue(from)?.let { prototype.setValue(copy, it) } }
    ServiceLocator.context?.getBeansOfType(IssueCopyHandler::class.java)?.values?.forEach { it.handle(from, copy) }
    return copy
}
