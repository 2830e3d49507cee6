// Stand-in for YouTrack's project fields of simple types, whose issue values are issue properties named by the prototype id.
package jetbrains.charisma.customfields.simple.common.persistence

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdProject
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
}
