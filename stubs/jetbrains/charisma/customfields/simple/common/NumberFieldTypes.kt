// Stand-in for YouTrack's integer and float field types: a number per issue kept in the issue property named by the prototype id,
// their project fields, and their fields in the REST issue.
package jetbrains.charisma.customfields.simple.common

import jetbrains.charisma.customfields.common.SecuredIssueCustomField
import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.customfields.rest.CustomFieldTypeAware
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.customfields.rest.wrapProjectField
import jetbrains.charisma.customfields.simple.common.persistence.XdSimpleProjectCustomField
import jetbrains.charisma.persistence.customfields.IssueCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.XdNaturalEntityType
import org.springframework.stereotype.Service

/** A number field type; [number] makes a value of the type from any number. */
abstract class NumberFieldType<T : Number>(name: String, override val valueClass: Class<*>, private val number: (Number) -> T) :
    CustomFieldType<T, XdSimpleProjectCustomField>() {
    init {
        this.name = name
        localizationId = "youtrack.customfieldtype.$name"
    }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype): T? = issue.entity.getProperty(prototype.id) as T?

    override fun setValue(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype, value: T?) {
        if (value == null) issue.entity.deleteProperty(prototype.id) else issue.entity.setProperty(prototype.id, value as Comparable<*>)
    }

    override fun wrapValue(value: Any): T = number(value as Number)

    override fun createProjectCustomField(project: XdProject, prototype: XdCustomFieldPrototype): XdProjectCustomField =
        XdNumberProjectCustomField.new { init(prototype, project) }
}

@Service("integerFieldType")
class IntegerFieldType : NumberFieldType<Int>("integer", Int::class.javaObjectType, Number::toInt)

@Service("floatFieldType")
class FloatFieldType : NumberFieldType<Double>("float", Double::class.javaObjectType, Number::toDouble)

val integerFieldType: CustomFieldType<*, *> get() = ServiceLocator.getBean("integerFieldType") as CustomFieldType<*, *>

val floatFieldType: CustomFieldType<*, *> get() = ServiceLocator.getBean("floatFieldType") as CustomFieldType<*, *>

/** A project field of a number type. */
class XdNumberProjectCustomField(entity: Entity) : XdSimpleProjectCustomField(entity) {
    companion object : XdNaturalEntityType<XdNumberProjectCustomField>("NumberProjectCustomField", TransientStoreContainer)
}

/** Serves the number fields in the REST project and issue. */
@Service
class NumberTypeAware : CustomFieldTypeAware {
    override fun getSupportedCustomFieldTypes(): Collection<CustomFieldType<*, *>> = listOf(integerFieldType, floatFieldType)

    override fun wrapProjectCustomField(value: XdProjectCustomField): ProjectCustomField = wrapProjectField(value)

    override fun wrapIssueCustomField(issue: Issue, pcf: ProjectCustomField): IssueCustomField = NumberIssueCustomField(issue, pcf)
}

/** A number field of an issue; its value is read only. */
class NumberIssueCustomField(issue: Issue, pcf: ProjectCustomField) : SecuredIssueCustomField(issue, pcf) {
    val value: Any? get() = prototype.getValue(issue!!.xdEntity)
}
