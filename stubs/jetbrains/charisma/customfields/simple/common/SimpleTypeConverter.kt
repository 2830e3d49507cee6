// Stand-in for YouTrack's simple field type converters: a field prototype changed from one type to another with its values.
package jetbrains.charisma.customfields.simple.common

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.youtrack.core.flush
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.toList

abstract class SimpleTypeConverter {
    /** The converter's name as the administrator sees it. */
    lateinit var localizedNameGetter: () -> String
    private var converterName = ""
    /** The type a prototype has before the change. */
    lateinit var from: CustomFieldType<*, *>
    /** The type a prototype has after the change. */
    lateinit var to: CustomFieldType<*, *>

    fun getName() = converterName

    fun setName(name: String) {
        converterName = name
    }

    /** The value of the new type for a value of the old one (null: no value). */
    abstract fun getNewValue(value: Any): Any?

    /** Fails when the prototype's type can't be changed; the base has nothing against it. */
    open fun assertCanConvert(prototype: XdCustomFieldPrototype) {}

    /**
     * Changes the prototype's type to [to]: every project field is made anew for the new type and every issue value
     * converted (no value stays no value).
     */
    open fun unsafeConvert(prototype: XdCustomFieldPrototype): XdCustomFieldPrototype {
        val values = XdIssue.all().asSequence().mapNotNull { issue -> from.getValue(issue, prototype)?.let { issue to it } }.toList()
        val fields = prototype.instances.toList()
        fields.forEach { it.delete() }
        values.forEach { (issue, _) -> issue.entity.deleteProperty(prototype.id) }
        prototype.type = to
        // the old type's values are gone before the new type reads its old values
        flush()
        fields.forEach { to.createProjectCustomField(it.project, prototype) }
        values.forEach { (issue, value) -> to.setAnyValue(issue, prototype, getNewValue(value)) }
        return prototype
    }
}
