/*
 * Exposes work time settings as a JAXB timesettings element holding the workday length, the number
 * of working days per week and the working weekdays, which are wrapped in a workWeek element.
 */
package jetbrains.youtrack.timetracking.oldrest.pojo

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlElementWrapper
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.youtrack.timetracking.persistence.XdWorkTimeSettings

@XmlRootElement(name = "timesettings")
@XmlType(name = "WorkTimeSettings")
@XmlAccessorType(XmlAccessType.FIELD)
class WorkTimeSettings(settings: XdWorkTimeSettings? = null) {
  @XmlElement(name = "hoursADay")
  var hoursADay: Int? = settings?.minutesADay?.div(XdWorkTimeSettings.MINUTES_IN_HOUR) ?: 0
  @XmlElement(name = "minutesADay")
  var minutesADay: Int? = settings?.minutesADay
  @XmlElement(name = "daysAWeek")
  var daysAWeek: Int? = settings?.daysAWeek
  @XmlElementWrapper(name = "workWeek")
  @XmlElement(name = "workDay")
  var workDay: List<Int>? = settings?.worksDaysOfWeek?.map { it -> it.ordinal }
}
