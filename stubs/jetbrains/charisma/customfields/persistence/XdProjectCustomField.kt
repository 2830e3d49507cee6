// Stand-in for YouTrack's project custom fields: a prototype attached to a project.
package jetbrains.charisma.customfields.persistence

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdStringProp

abstract class XdProjectCustomField(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdProjectCustomField>("ProjectCustomField", TransientStoreContainer)

    var project: XdProject by xdLink1(XdProject, onTargetDelete = OnDeletePolicy.CASCADE)

    var prototype: XdCustomFieldPrototype by xdLink1(XdCustomFieldPrototype::instances, onTargetDelete = OnDeletePolicy.CASCADE)

    /** When set, the field applies only to the issues that meet this condition (e.g. "Type: Bug"). */
    var condition by xdStringProp()
}
