/*
 * Exposes one custom attribute of one work item over REST by pairing a project-level attribute
 * with that work item. Reads and writes of the attribute's value go through a property delegate.
 * Updates run from updateFrom through findDatabaseEntity, which matches the incoming value against
 * stored values, to the delegate's setter. Identity, parent and name all come from the project
 * attribute. Access checks combine the work item's own permissions with optional group limits set
 * on the project attribute.
 */
package jetbrains.youtrack.timetracking.gaprest.attributes

import com.fasterxml.jackson.annotation.JsonIgnore

import javax.ws.rs.BadRequestException

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.main.noopSecurityFilter
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.gap.resource.pojo.adapt
import jetbrains.youtrack.api.rest.ExposeForPrivateRest
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.resource.XodusEntityFinder
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.timetracking.gaprest.BaseWorkItem

import kotlin.reflect.KClass
import kotlin.reflect.KProperty

import kotlinx.dnq.query.asSequence

@RestPublic
public open class WorkItemAttribute(private val _projectAttribute: WorkItemProjectAttribute? = null,
                                    @get:JsonIgnore public val workItem: BaseWorkItem? = null)
  : DelegateProvider<WorkItemAttribute>(), XodusEntityFinder<WorkItemProjectAttribute, WorkItemAttributeValue> {
  /**
   * Taken from the project attribute, so instances bound to different work items of the same
   * attribute report the same id.
   */
  public override val id: String
    get() = projectAttribute.id

  public open val baseType: KClass<out WorkItemAttributeValue>
    get() = WorkItemAttributeValue::class

  override val parent: WorkItemProjectAttribute
    get() = projectAttribute

  @ExposeForPrivateRest
  public open val name: String
    get() = projectAttribute.xdEntity.prototype.name

  /**
   * A null constructor argument only fails here, on first use of any getter that reads the project
   * attribute, not at construction.
   */
  public open val projectAttribute: WorkItemProjectAttribute
    get() = _projectAttribute!!

  // The value is stored on the attribute prototype for the owning work item
  @RestPublic
  public var value: WorkItemAttributeValue? by nullableDelegate {
    object : PropertyDelegate<WorkItemAttribute, WorkItemAttributeValue?>(
        PropertyMetaData(null, WorkItemValueResourceFactory, noopSecurityFilter())) {
      /**
       * Looks up the entry for the bound work item in the project attribute's prototype and wraps
       * the stored entity as a REST value, or returns null when nothing is stored; workItem must
       * be non-null.
       */
      override fun getValue(thisRef: WorkItemAttribute, property: KProperty<*>): WorkItemAttributeValue? {
        val prototype = projectAttribute.xdEntity.prototype
        return prototype.getValue(workItem!!.xdEntity)?.let {
          XodusDatabase.wrap(WorkItemAttributeValue::class.java, it.entity)
        }
      }

      override fun setValue(thisRef: WorkItemAttribute, property: KProperty<*>, value: WorkItemAttributeValue?) {
        val field = projectAttribute.xdEntity
        val valueEntity = value?.xdEntity
        // Returns early when the stored entity already equals the new one, so assigning an
        // unchanged value writes nothing; a null value clears the attribute.
        if (field.prototype.getValue(workItem!!.xdEntity) == valueEntity) {
          return
        }
        field.setValue(workItem.xdEntity, valueEntity)
      }
    }
  }

  /**
   * A present incoming value is swapped for a matching stored value before assignment; a null
   * value passes through and clears the attribute.
   */
  override fun updateFrom(that: Entity) {
    apply(that, WorkItemAttribute::value) { attribute ->
      attribute.value?.let { findDatabaseEntity(it) }
    }
  }

  /**
   * Id takes priority over name: if an id is given but not found, this throws and does not try the
   * name. Name lookup searches only this project attribute's values and takes the first match.
   * With neither id nor name given, a BadRequestException is thrown.
   */
  fun findDatabaseEntity(value: jetbrains.youtrack.gaprest.db.DatabaseEntity): WorkItemAttributeValue {
    val javaDBEntity = adapt(value, WorkItemAttributeValue::class.java) as WorkItemAttributeValue
    if (value.provides(jetbrains.youtrack.gaprest.db.DatabaseEntity::id)) {
      val find = this.doFind(javaDBEntity)
      if (find != null) {
        return find
      } else {
        throw jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException("Helpers.cant_find_entity_with_id", value.id)
      }
    } else if (value.provides(WorkItemAttributeValue::name)) {
      return projectAttribute.xdEntity.values.asSequence().firstOrNull { it.name == javaDBEntity.name }?.let { XodusDatabase.wrap(WorkItemAttributeValue::class.java, it.entity) } ?: throw jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException("Helpers.cant_find_entity_with_name", javaDBEntity.name)
    }
    throw BadRequestException(Localization.norNameOrIdWereProvided())
  }

  /**
   * With a visibleTo group set, the user must both access the work item and belong to that group;
   * without one, work item access alone decides.
   */
  override fun isAccessible(): Boolean {
    val visibleTo = projectAttribute.xdEntity.visibleTo
    if (visibleTo != null) {
      return workItem!!.canAccess() && loggedInUser.isInGroup(visibleTo)
    }
    return workItem!!.canAccess()
  }

  /**
   * Same rule as isAccessible, using the updatableBy group and the work item's update permission.
   */
  public override fun canUpdate(): Boolean {
    val updatableBy = projectAttribute.xdEntity.updatableBy
    val user = loggedInUser
    if (updatableBy != null) {
      return workItem!!.canUpdate() && user.isInGroup(updatableBy)
    }
    return workItem!!.canUpdate()
  }

  /**
   * This and each finder override below pass the call unchanged to the XodusEntityFinder
   * implementation; findDatabaseEntity uses doFind(value) for id lookups.
   */
  override fun assertCanAccess(entity: WorkItemAttributeValue?) {
    super<XodusEntityFinder>.assertCanAccess(entity)
  }

  @Deprecated("Use doFind without parent instead", ReplaceWith("doFind(value)"))
  override fun doFind(parent: WorkItemProjectAttribute, value: WorkItemAttributeValue): WorkItemAttributeValue? {
    return super<XodusEntityFinder>.doFind(parent, value)
  }

  override fun doFind(parent: WorkItemProjectAttribute, value: jetbrains.youtrack.gaprest.db.DatabaseEntity, clazz: Class<out WorkItemAttributeValue>): WorkItemAttributeValue? {
    return super<XodusEntityFinder>.doFind(parent, value, clazz)
  }

  override fun doFind(value: WorkItemAttributeValue): WorkItemAttributeValue? {
    return super<XodusEntityFinder>.doFind(value)
  }

  override fun find(value: WorkItemAttributeValue): WorkItemAttributeValue? {
    return super<XodusEntityFinder>.find(value)
  }
}
