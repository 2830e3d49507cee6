/*
 * Turns a persistent time tracking settings record into a JAXB object that serializes as a
 * settings XML element. The enabled flag becomes an attribute, and the estimation and spent time
 * fields become nested project custom field references. Properties are read once in the
 * constructor; the no-argument form leaves every property null.
 */
package jetbrains.youtrack.timetracking.oldrest.pojo

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlAttribute
import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.charisma.customfields.oldRest.ProjectCustomFieldRef
import jetbrains.youtrack.timetracking.persistence.XdTimeTrackingSettings

@XmlRootElement(name = "settings")
@XmlType(name = "TimeTrackingSettings")
@XmlAccessorType(XmlAccessType.FIELD)
class TimeTrackingSettings(settings: XdTimeTrackingSettings? = null) {
  @XmlAttribute(name = "enabled")
  var enabled: Boolean? = settings?.enabled
  @XmlElement(name = "estimation")
  var estimation: ProjectCustomFieldRef? = settings?.estimate?.let { ProjectCustomFieldRef(it) }
  @XmlElement(name = "spentTime")
  var spentTime: ProjectCustomFieldRef? = settings?.spentTime?.let { ProjectCustomFieldRef(it) }
}
