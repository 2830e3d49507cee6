// Stand-in for YouTrack's REST project custom field.
package jetbrains.charisma.customfields.rest

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import kotlinx.dnq.XdEntity

open class ProjectCustomField : DatabaseEntity() {
    override val xdEntity: XdProjectCustomField by entityDelegate()
}

fun wrapProjectField(field: XdEntity): ProjectCustomField = XodusDatabase.wrap(ProjectCustomField::class.java, field.entity)
