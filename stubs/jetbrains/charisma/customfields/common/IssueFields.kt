// Stand-in for YouTrack's REST issue fields: a field of an issue, its project field and prototype, guarded by the issue's access.
package jetbrains.charisma.customfields.common

import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistence.customfields.IssueCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.core.persistent.issue.XdIssue

abstract class SecuredIssueCustomField(issue: Issue?, pcf: ProjectCustomField?) : IssueCustomField(issue, pcf) {
    val prototype: XdAbstractCustomFieldPrototype get() = projectCustomField.xdEntity.prototype

    override fun isAccessible() = issue?.canAccess() ?: true
    override fun canUpdate() = issue?.canUpdate() ?: true

    /** Refuses no value for a field that must have one; every field of the stand-in may be empty. */
    fun checkNotEmptyValue(field: IssueCustomField, value: Any?) {}

    /** Records the change as a command in the issue's history; the stand-in keeps no history. */
    fun setMoveCommand(field: XdProjectCustomField, issue: XdIssue, value: Any?) {}
}

interface SingleValueIssueCustomField<T> {
    var value: T?
}
