// Stand-in for YouTrack's custom field types: what a field type does with its values, and the host's registry of types.
package jetbrains.charisma.customfields.plugin

import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.query.asSequence
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A custom field type. [T] is the type of the field's values, [P] the kind of project field the type attaches.
 * Every type joins the registry when created, so a prototype can keep its type by name.
 */
abstract class CustomFieldType<T, P : XdProjectCustomField> {
    var name: String = ""
    var localizationId: String = ""

    abstract val valueClass: Class<*>

    init {
        @Suppress("LeakingThis")
        types.add(this)
    }

    abstract fun getValue(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype): T?

    abstract fun setValue(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype, value: T?)

    abstract fun wrapValue(value: Any): T

    /** Sets a value given as any object, converted to the type's values by [wrapValue]. */
    fun setAnyValue(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype, value: Any?) =
        setValue(issue, prototype, value?.let { wrapValue(it) })

    /** Attaches the prototype to the project as a new project field. */
    abstract fun createProjectCustomField(project: XdProject, prototype: XdCustomFieldPrototype): XdProjectCustomField

    /** The project's field of [prototype], attached first if the project has none. */
    fun getProjectCustomField(project: XdProject, prototype: XdCustomFieldPrototype): XdProjectCustomField =
        prototype.getProjectCustomField(project) ?: createProjectCustomField(project, prototype)

    /** The prototype named [name], made of this type if there is none. */
    fun findOrCreatePrototype(name: String): XdCustomFieldPrototype =
        XdCustomFieldPrototype.all().asSequence().firstOrNull { it.name == name }
            ?: XdCustomFieldPrototype.new { this.name = name; type = this@CustomFieldType }

    /** Done once at the host's start, after all beans are ready. */
    open fun install() {}

    override fun toString() = "CustomFieldType($name)"

    companion object {
        private val types = CopyOnWriteArrayList<CustomFieldType<*, *>>()

        /** All the types created so far. */
        val all: List<CustomFieldType<*, *>> get() = types.toList()

        /** The type of that name made last (a newer application context replaces an older one's). */
        fun byName(name: String): CustomFieldType<*, *>? = types.lastOrNull { it.name == name }
    }
}
