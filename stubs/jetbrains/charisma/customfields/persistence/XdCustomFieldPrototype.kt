// Stand-in for YouTrack's custom field prototypes: a field's name, type and the project fields it is attached as.
package jetbrains.charisma.customfields.persistence

import jetbrains.charisma.customfields.common.PeriodFieldTypeExt
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

/** A field prototype. Its [id] is the name of the issue property that holds the field's value. */
abstract class XdAbstractCustomFieldPrototype(entity: Entity) : XdEntity(entity) {
    var id by xdRequiredStringProp(unique = true)
    var name by xdRequiredStringProp(unique = true, trimmed = true)
    var localizedName by xdStringProp()

    /** The name of the field type; [type] resolves it through the registry of field types. */
    var typeName by xdStringProp()

    var type: CustomFieldType<*, *>?
        get() = typeName?.let {
            CustomFieldType.byName(it) ?: throw IllegalStateException("Unknown custom field type '$it' of field '$name'")
        }
        set(value) {
            typeName = value?.name
        }

    override fun constructor() {
        super.constructor()
        id = "__CUSTOM_FIELD__${entityId.localId}"
    }

    fun getValue(issue: XdIssue): Any? = requireType().getValue(issue, this)

    fun setValue(issue: XdIssue, value: Any?) = requireType().setAnyValue(issue, this, value)

    private fun requireType() = type ?: throw IllegalStateException("Custom field '$name' has no type")
}

class XdCustomFieldPrototype(entity: Entity) : XdAbstractCustomFieldPrototype(entity) {
    companion object : XdNaturalEntityType<XdCustomFieldPrototype>("CustomFieldPrototype", TransientStoreContainer)

    /** The project fields this prototype is attached as. */
    val instances by xdLink0_N(XdProjectCustomField::prototype)

    fun getProjectCustomField(project: XdProject): XdProjectCustomField? =
        instances.asSequence().firstOrNull { it.project == project }
}

fun XdProject.getProjectCustomField(prototype: XdCustomFieldPrototype): XdProjectCustomField? =
    prototype.getProjectCustomField(this)

/** The project's field whose prototype is named [name]. */
fun XdProject.getProjectCustomField(name: String): XdProjectCustomField? =
    XdCustomFieldPrototype.all().asSequence().firstOrNull { it.name == name }?.getProjectCustomField(this)

/** Whether the prototype is of the period ("estimation") type. */
val XdCustomFieldPrototype.isEstimationField: Boolean
    get() = type is PeriodFieldTypeExt
