/*
 * Copies one issue work item into a JAXB object serialized as a workItem XML element. Its REST URL
 * is an attribute, and its fields, author and work type are child elements. Values are captured
 * once at construction, with the author and work type wrapped in their own reference objects. Only
 * the work date is shifted from UTC into the current user's time zone; created and updated pass
 * through unchanged.
 */
package jetbrains.youtrack.timetracking.oldrest.pojo

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlAttribute
import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.charisma.persistent.currentUser
import jetbrains.charisma.smartadmin.rest.UserRef
import jetbrains.youtrack.core.dates.DateMath
import jetbrains.youtrack.timetracking.oldrest.oldRestURL
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem

import org.joda.time.DateTimeZone

@XmlRootElement(name = "workItem")
@XmlType(name = "WorkItem")
@XmlAccessorType(XmlAccessType.FIELD)
class WorkItem(workItem: XdIssueWorkItem? = null) {
  @XmlAttribute(name = "url")
  var url: String? = workItem?.oldRestURL?.toString()
  @XmlElement(name = "id")
  var id: String? = workItem?.entity?.toIdString()
  @XmlElement(name = "date")
  var date: Long? = toUserTimezone(workItem?.date)
  @XmlElement(name = "created")
  var created: Long? = workItem?.created
  @XmlElement(name = "updated")
  var updated: Long? = workItem?.updated
  @XmlElement(name = "duration")
  var duration: Int? = workItem?.duration
  @XmlElement(name = "description")
  var description: String? = workItem?.description
  @XmlElement(name = "author")
  var author: UserRef? = workItem?.let { UserRef(it.author.entity) }
  @XmlElement(name = "worktype")
  var worktype: WorkItemType? = workItem?.type?.let { WorkItemType(it) }

  /**
   * Takes the zone from the current user's general profile, so the result depends on who is logged
   * in when the object is built. A null time stays null.
   */
  private fun toUserTimezone(time: Long?): Long? {
    if (time == null)  return null
    val generalProfile = currentUser.generalProfile
    val timezone = generalProfile.timeZone
    return DateMath.shiftTimeToZone(time, DateTimeZone.UTC, timezone)
  }
}
