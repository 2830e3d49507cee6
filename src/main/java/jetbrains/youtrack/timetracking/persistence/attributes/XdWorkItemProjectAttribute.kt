/*
 * Stores one project's settings for a work item attribute: its position, the groups that may see
 * and update it, and the values allowed in the project. Reading and writing a work item's value is
 * handed to the linked prototype. This layer only checks, before writing, that the value belongs
 * to its own values set, looking the value up by name when given a string. The companion's
 * composite index keys each entity by its settings-and-prototype pair.
 */
package jetbrains.youtrack.timetracking.persistence.attributes

import javax.ws.rs.BadRequestException

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.annotations.Access
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiDocReturns
import jetbrains.youtrack.core.annotations.ApiJsDocIgnore
import jetbrains.youtrack.core.annotations.ApiJsIgnore
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.annotations.ApiSince
import jetbrains.youtrack.core.annotations.ApiVisualIgnore
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.timetracking.persistence.XdBaseWorkItem
import jetbrains.youtrack.timetracking.persistence.XdTimeTrackingSettings

import kotlin.ReplaceWith
import kotlin.reflect.KProperty1

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdParent

/**
 * Work item attribute configured for the project with [XdWorkItemAttributePrototype].
 *
 * This class describes project-specific settings for the attribute:
 * - [ordinal] indicating the order of this attribute for the project relative to other attributes
 * - [visibleTo] indicating the group of users that can see this attribute for the work items
 * - [updatableBy] indicating the group of users that can update this attribute for work items of the project
 * - [values] listing possible values of the attribute for the work items of the project
 */
@ApiClass
@ApiVisualIgnore
@ApiSince("2024.2")
@ApiDoc("Work item attribute configured for the project.")
class XdWorkItemProjectAttribute(entity: Entity) :
  XdEntity(entity) {
  /**
   * Parent link to the owning settings, which is also the first half of the composite index key
   * below.
   */
  var timeTrackingSettings by xdParent(XdTimeTrackingSettings::attributes)
  /**
   * Deleting the prototype deletes this entity too, while deleting this entity only clears the
   * link and leaves the prototype in place.
   */
  var prototype: XdWorkItemAttributePrototype by xdLink1(
    XdWorkItemAttributePrototype::instances,
    onDelete = OnDeletePolicy.CLEAR,
    onTargetDelete = OnDeletePolicy.CASCADE
  )
  var ordinal: Int by xdIntProp()
  /**
   * When the referenced group is deleted, this link is cleared to null rather than blocking the
   * deletion.
   */
  var visibleTo: XdUserGroup? by xdLink0_1(
    XdUserGroup,
    onTargetDelete = OnDeletePolicy.CLEAR
  )
  var updatableBy: XdUserGroup? by xdLink0_1(
    XdUserGroup,
    onTargetDelete = OnDeletePolicy.CLEAR
  )

  /**
   * Many-to-many with XdWorkItemAttributeValue::attributes; deleting either side only clears the
   * link, so values can be shared between projects.
   */
  @ApiSince("2024.2")
  @ApiDoc("Possible values of the attribute in the project.")
  @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R)])
  val values by xdLink0_N(XdWorkItemAttributeValue::attributes, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)

  @ApiMethod(scopes = [])
  @ApiSince("2024.2")
  @ApiDocReturns("The attribute value with the given name or null if such value does not exist.")
  @ApiDoc("Returns the attribute value with the given name or null if such value does not exist.")
  fun findValueByName(@ApiDoc("Name of a work item value.") name: String): XdWorkItemAttributeValue? {
    // Compares names exactly inside the query and returns the first match; if two values share a
    // name, the one returned depends on query order.
    return values.filter { it.name eq name }.firstOrNull()
  }

  @Deprecated("To be used in Workflow", ReplaceWith("prototype.name"))
  @ApiMethod(scopes = [])
  @ApiDoc("Name of the attribute.")
  fun getName(): String {
    return prototype.name
  }

  /**
   * The index over settings and prototype allows at most one entity per settings-and-prototype
   * pair.
   */
  companion object : XdNaturalEntityType<XdWorkItemProjectAttribute>("WorkItemProjectAttribute", TransientStoreContainer) {
    override val compositeIndices: List<List<KProperty1<XdWorkItemProjectAttribute, *>>>
      get() = listOf(
        listOf(
          XdWorkItemProjectAttribute::timeTrackingSettings,
          XdWorkItemProjectAttribute::prototype
        )
      )
  }

  @ApiMethod(scopes = [])
  @ApiVisualIgnore
  @ApiJsDocIgnore
  fun getValue(workItem: XdBaseWorkItem): XdWorkItemAttributeValue? {
    // Returns whatever the prototype holds for the work item, without checking it against this
    // project's values.
    return prototype.getValue(workItem)
  }

  @ApiMethod(scopes = [])
  @ApiVisualIgnore
  @ApiJsIgnore
  fun setValue(workItem: XdBaseWorkItem, value: XdWorkItemAttributeValue?) {
    // Null clears the work item's value and skips the membership check.
    if (value == null) {
      prototype.setValue(workItem, null)
    } else {
      if (values.contains(value)) {
        prototype.setValue(workItem, value)
      } else {
        // A value outside this project's set is rejected before the prototype is called, so the
        // work item keeps its old value.
        throw BadRequestException()
      }
    }
  }

  @ApiMethod(scopes = [])
  @ApiVisualIgnore
  @ApiJsDocIgnore
  fun setValue(workItem: XdBaseWorkItem, value: String?) {
    if (value == null) {
      prototype.setValue(workItem, null)
    } else {
      // Any value found by name comes from this project's values set, so it passes the same rule
      // as the other overload. An unknown name throws IllegalArgumentException here, not
      // BadRequestException.
      prototype.setValue(workItem, findValueByName(value) ?: throw IllegalArgumentException("No work item attribute exists with name $value declared for the project"))
    }
  }
}
