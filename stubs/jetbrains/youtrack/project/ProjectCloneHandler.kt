// Stand-in for YouTrack's project clone: the handlers plugins give it, and the host's clone of a project.
package jetbrains.youtrack.project

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.youtrack.core.flush
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter

/** A plugin's part of a project clone, called once the host has made [clone]'s target from its source. */
interface ProjectCloneHandler {
    /** What the host does before it calls [clone]: FLUSH makes the parts made for a new project at flush exist. */
    enum class Prerequisites { NONE, FLUSH }

    val prerequisites: Prerequisites get() = Prerequisites.NONE

    fun clone(source: XdProject, target: XdProject)
}

/** A new project [shortName] named [name] with [source]'s fields, then every [ProjectCloneHandler]. */
fun cloneProject(source: XdProject, shortName: String, name: String): XdProject {
    val target = XdProject.new {
        this.shortName = shortName
        this.name = name
    }
    XdProjectCustomField.filter { it.project eq source }.asSequence().forEach { field ->
        val type = field.prototype.type ?: throw IllegalStateException("Custom field '${field.prototype.name}' has no type")
        type.createProjectCustomField(target, field.prototype).condition = field.condition
    }
    ServiceLocator.context?.getBeansOfType(ProjectCloneHandler::class.java)?.values?.forEach {
        if (it.prerequisites == ProjectCloneHandler.Prerequisites.FLUSH) flush()
        it.clone(source, target)
    }
    return target
}
