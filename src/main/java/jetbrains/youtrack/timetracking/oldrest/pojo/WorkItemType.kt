/*
 * Wraps a persistent work item type as a JAXB workType element carrying its name, entity id,
 * auto-attach flag and an admin REST URL. The URL is built from the id property, so id must be
 * initialized before url, as it is here.
 */
package jetbrains.youtrack.timetracking.oldrest.pojo

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.youtrack.timetracking.persistence.XdWorkItemType

import webr.framework.url.UrlUtil

@XmlRootElement(name = "workType")
@XmlType(name = "WorkItemType")
@XmlAccessorType(XmlAccessType.FIELD)
class WorkItemType(workType: XdWorkItemType? = null) {
  @XmlElement(name = "name")
  var name: String? = workType?.name
  @XmlElement(name = "id")
  var id: String? = workType?.entity?.toIdString()
  @XmlElement(name = "autoAttached")
  var autoAttached: Boolean? = workType?.autoAttached
  @XmlElement(name = "url")
  var url: String? = workType?.let {
    UrlUtil.getRestPathUri("admin", "timetracking").addPathElements("worktype", this.id)
        .addQueryParameters()
        .toURI()
        .toString()
  }
}
