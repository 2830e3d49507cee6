// Stand-in for YouTrack's old REST reference to a project field: the field's name.
package jetbrains.charisma.customfields.oldRest

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlAttribute

@XmlAccessorType(XmlAccessType.FIELD)
class ProjectCustomFieldRef(field: XdProjectCustomField? = null) {
    @XmlAttribute(name = "name")
    var name: String? = field?.prototype?.name
}
