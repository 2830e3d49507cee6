/*
 * REST resource base for time-tracking work items, exposing author, creator, type, description
 * text, a rendered preview and the project's work item attributes on top of a persistent
 * XdBaseWorkItem. Incoming changes arrive through updateFrom, which copies type, text, author,
 * creator and attributes from another BaseWorkItem in that order. Author changes defer to the
 * subclass's canUpdateWorkItemAuthor, while canUpdateProperty further restricts the guarded author
 * and creator properties. Attribute values are matched to this item's own attributes by id or name
 * and updated one by one, each gated by its own canUpdate check.
 */
package jetbrains.youtrack.timetracking.gaprest

import javax.ws.rs.ForbiddenException
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.user.User
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.metadata.text
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.api.service.markupRenderFactory
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.util.applyLink
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.timetracking.gaprest.attributes.WorkItemAttribute
import jetbrains.youtrack.timetracking.gaprest.attributes.WorkItemAttributeValueResourceFactory
import jetbrains.youtrack.timetracking.gaprest.attributes.WorkItemProjectAttribute
import jetbrains.youtrack.timetracking.persistence.XdBaseWorkItem
import jetbrains.youtrack.timetracking.persistence.timeTrackingSettings
import kotlin.reflect.KProperty1
import kotlinx.dnq.query.toList

@RestPublic
abstract class BaseWorkItem : DatabaseEntity() {

  override val xdEntity: XdBaseWorkItem by entityDelegate(this)

  var author by directed<User>()
  var creator by directed<User>()
  var type by directed<WorkItemType>()
  var text by text().by("description")

  /**
   * @deprecated Everything is in markdown now. The flag is left for compatibility's sake.
   */
  @Deprecated("Everything is in markdown now. The flag is left for compatibility's sake.")
  @RestInternal
  val usesMarkdown = true

  /**
   * Computed on each read by rendering the stored text as markup, using the work item's issue as
   * the rendering context.
   */
  open val textPreview: String by readOnlyDelegate {
    markupRenderFactory.createBuilder()
      .contextTextContainer(xdEntity.issue)
      .render(text)
  }

  /**
   * Built from the issue's project time-tracking settings, sorted by ordinal and wrapped so that
   * each attribute refers back to this work item.
   */
  open val attributes: List<WorkItemAttribute> by readOnlyDelegate(WorkItemAttributeValueResourceFactory) {
    xdEntity.issue.project.timeTrackingSettings.attributes.toList()
      .sortedBy { it.ordinal }
      .map { WorkItemAttribute(XodusDatabase.wrap(WorkItemProjectAttribute::class.java, it.entity), this) }
      .toList()
  }

  /**
   * Can only narrow what super allows: the guarded author needs CREATE_NOT_OWN_WORK_ITEM in the
   * issue's project, and the guarded creator is always refused here.
   */
  override fun canUpdateProperty(property: KProperty1<*, *>): Boolean {
    // We apply field overriding logic only when super says it's allowed to edit.
    if (!super.canUpdateProperty(property)) return false
    return when (property) {
      BaseWorkItemGuardedAuthorProperty -> security.hasPermission(loggedInUser, Permission.CREATE_NOT_OWN_WORK_ITEM, xdEntity.issue.project)
      BaseWorkItemGuardedCreatorProperty -> false
      else -> true
    }
  }

  /**
   * Each incoming attribute is matched by id if it provides one, otherwise by name; when several
   * attributes share a name, associateBy keeps the last one. A missing match or an attribute with
   * neither key throws IllegalStateException.
   */
  private fun applyFields(fields: List<WorkItemAttribute>) {
    val thisFieldsById = attributes.associateBy { it.id }
    val thisFieldsByName = attributes.associateBy { it.name }
    fields.forEach { field ->
      val thisField = when {
        field.provides(WorkItemAttribute::id) -> thisFieldsById[field.id]
          ?: throw IllegalStateException("incompatible-issue-custom-field-id-${field.id}")
        field.provides(WorkItemAttribute::name) -> thisFieldsByName[field.name]
          ?: throw IllegalStateException("incompatible-issue-custom-field-name-${field.name}")
        else -> throw IllegalStateException("Entity id is not provided")
      }
      updateFieldValue(thisField, field)
    }
  }

  /**
   * Throws ForbiddenException instead of silently skipping an attribute the caller may not change.
   */
  private fun updateFieldValue(thisField: WorkItemAttribute, thatField: WorkItemAttribute) {
    when {
      thisField.canUpdate() -> thisField.updateFrom(thatField)
      else -> throw ForbiddenException("You have no permissions to update this field")
    }
  }

  override fun updateFrom(that: Entity) {
    // Throws ClassCastException if the incoming entity is not a BaseWorkItem.
    val thatWorkItem = that as BaseWorkItem

    applyLink(that, BaseWorkItemTypeProperty)

    apply(that, BaseWorkItemTextProperty)

    if (that.provides(BaseWorkItemAuthorProperty)) {
      // The author is resolved to a stored User before the subclass decides whether it is allowed.
      val newAuthor = that.author!!.find<User>()
      if (!canUpdateWorkItemAuthor(newAuthor.xdEntity)) {
        throw ForbiddenException("You are not allowed to update work item's author.")
      } else {
        author = newAuthor
      }
    }

    apply(that, BaseWorkItemCreatorProperty, BaseWorkItemFoundCreator(that))

    if (that.provides(BaseWorkItem::attributes)) {
      applyFields(thatWorkItem.attributes)
    }

  }

  /**
   * Decides whether the given user may be set as this work item's author.
   */
  abstract fun canUpdateWorkItemAuthor(user: XdUser): Boolean
}
