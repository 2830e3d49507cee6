/*
 * Serves the work item attributes of a project's time tracking settings as a REST child-entity
 * sequence. Creating an element resolves the referenced prototype, obtains the project attribute
 * for it through findOrCreateAttribute and copies the request's values onto it. Applying does the
 * same after an update-access check on the parent. An element resource replaces its value by
 * deleting the old attribute before applying the new one, and each deletion is logged through the
 * companion's security logger.
 */
package jetbrains.youtrack.timetracking.gaprest

import javax.ws.rs.Path
import javax.ws.rs.PathParam

import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.entity.ChildEntitySequenceElementResource
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.core.KSecurityLogging
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.resource.XodusChildEntitySequenceResource
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.exception.require
import jetbrains.youtrack.timetracking.gaprest.attributes.WorkItemProjectAttribute
import kotlin.reflect.KMutableProperty1

class ProjectTimeTrackingSettingsFieldsResource(parent: ProjectTimeTrackingSettings,
                                                property: KMutableProperty1<ProjectTimeTrackingSettings, Collection<WorkItemProjectAttribute>>,
                                                meta: MetaData<ProjectTimeTrackingSettings, Collection<WorkItemProjectAttribute>>)
  : XodusChildEntitySequenceResource<ProjectTimeTrackingSettings, WorkItemProjectAttribute>(parent, property, meta) {
  /**
   * The access check runs before doCreate, so a caller without update rights on this collection
   * fails before any attribute is created or changed.
   */
  override fun doApply(entity: WorkItemProjectAttribute): WorkItemProjectAttribute {
    parent.assertUpdateAccess(property)
    return doCreate(entity)
  }

  override fun doCreate(entity: WorkItemProjectAttribute): WorkItemProjectAttribute {
    // Rejects a request with no prototype reference, which keeps the non-null assertion on the
    // next line from throwing.
    entity.require(WorkItemProjectAttribute::prototype)
    val prototype = entity.prototype!!.find()
    val projectField = XodusDatabase.wrap(WorkItemProjectAttribute::class.java,
      parent.xdEntity.findOrCreateAttribute(prototype.xdEntity).entity)
    projectField.updateFrom(entity)
    return projectField
  }

  override fun doDelete(entity: WorkItemProjectAttribute) {
    val field = entity.xdEntity
    securityLogger.info("Deleting work item field ${field.prototype.name} in project ${parent.xdEntity.project.name}")
    field.delete()
  }

  companion object : KSecurityLogging()

  override fun getElementResource(element: WorkItemProjectAttribute): Any = object : ChildEntitySequenceElementResource<ProjectTimeTrackingSettings, WorkItemProjectAttribute>(element, this, meta), DelegateBasedSubResourceGetter<WorkItemProjectAttribute> {
    /**
     * The current attribute is deleted before the new one is applied, so a null value only removes
     * the element and returns null.
     */
    override fun doSet(value: WorkItemProjectAttribute?): WorkItemProjectAttribute? {
      val oldValue = doGet()
      if (oldValue != null) {
        resource.doDelete(oldValue)
      }
      if (value == null) {
        return null
      }
      return resource.doApply(value)
    }

    @Path("{path}")
    override fun getSubResource(@PathParam("path") path: String): Any =
      super<DelegateBasedSubResourceGetter>.getSubResource(path)
  }
}
