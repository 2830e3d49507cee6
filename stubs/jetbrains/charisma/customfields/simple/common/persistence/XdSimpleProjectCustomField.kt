// Stand-in for YouTrack's project fields of simple types, whose issue values are issue properties named by the prototype id.
package jetbrains.charisma.customfields.simple.common.persistence

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.isRead
import jetbrains.youtrack.core.security.security
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.xdStringProp

abstract class XdSimpleProjectCustomField(entity: Entity) : XdProjectCustomField(entity) {
    /** The text shown for an issue without a value. */
    var nullValueText by xdStringProp()

    fun init(prototype: XdCustomFieldPrototype, project: XdProject) {
        this.prototype = prototype
        this.project = project
    }

    /** Drops the field's values from all issues of the project. */
    open fun clearValuesSafe() {
        val property = prototype.id
        project.issues.asSequence().forEach { it.entity.deleteProperty(property) }
    }

    /** Fails when the field's values can't be edited. */
    open fun assertCanBeEdited() {
        check(!isRemoved) { "The field was removed from the project" }
    }

    open fun isUpdatable(): Boolean = !isRemoved

    /** Whether [user] may see (READ) or change the field's value in [issue]: the field must be of the issue's project. */
    fun isAccessibleInIssue(operation: Operation, issue: XdIssue, user: XdUser): Boolean =
        issue.project == project &&
            security.hasPermission(user, if (operation.isRead) Permission.READ_ISSUE else Permission.UPDATE_ISSUE, project)
}
