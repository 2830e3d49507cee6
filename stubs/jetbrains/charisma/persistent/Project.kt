// Stand-in for YouTrack's REST project entity and the marker of its plugins.
package jetbrains.charisma.persistent

import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.DatabaseEntity

open class Project : DatabaseEntity() {
    override val xdEntity: XdProject by entityDelegate()
    var name by string()
    var shortName by string()

    override fun isAccessible() = security.hasPermission(loggedInUserOrNull, Permission.READ_PROJECT, xdEntity)
    override fun canUpdate() = security.hasPermission(loggedInUserOrNull, Permission.UPDATE_PROJECT, xdEntity)
}

interface ProjectPlugin
