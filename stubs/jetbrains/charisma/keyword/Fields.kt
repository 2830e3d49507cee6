// Stand-in for YouTrack's search-query fields: the base of the fields and filters plugins add, the predefined "work"
// field, and the fields found by name (the stand-in has its custom fields).
package jetbrains.charisma.keyword

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.parser.CategoryTreeKey
import jetbrains.charisma.parser.filter.BaseFieldNode
import jetbrains.charisma.parser.searchFields
import jetbrains.charisma.customfields.simple.common.SimpleCustomFieldType
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.api.parser.DateGrouping
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldFilter
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.parser.api.PrefixIterableKey
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.XdQuery

abstract class BaseField : IField {
    abstract val isMultivalue: Boolean

    // Where the field stands among the fields.
    open val ordinal: Int get() = 0

    // The prefix trees that hold the field's values.
    abstract fun getTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>>

    // The names the query text may use for the field.
    abstract fun getAliases(): Iterable<FieldAlias>

    // The filter for entities of entityType; null when the field doesn't apply to them.
    abstract fun <T : XdEntity> getFilter(entityType: XdEntityType<out T>): IFieldFilter<T>?

    companion object {
        /** The fields of the field-name tree whose nodes meet [predicate]. */
        fun findCategoryFields(predicate: (BaseFieldNode<*>) -> Boolean): Sequence<IField> =
            prefixTrees.nodes(CategoryTreeKey::class.java).filter(predicate).map { it.field }.distinct()

        /** The field named [name] whose node meets [predicate]. */
        fun findCategoryField(name: String, predicate: (BaseFieldNode<*>) -> Boolean): IField? =
            searchFields.findNodes(name).firstOrNull(predicate)?.field
    }
}

// Finds the entities of type T that a value of the field stands for.
abstract class BaseFieldFilter<T : XdEntity>(entityType: XdEntityType<T>) : IFieldFilter<T> {
    abstract override fun filter(value: IFieldValue<*>, context: ISearchContext): XdQuery<T>?
}

// The field of the "work" command.
object predefinedFieldWork : IField

// The field of `has: <field>`.
object predefinedFieldHas : IField {
    override val presentation get() = "has"
}

/** A custom field as a search field: its values in an issue, shown by its type's renderer. */
class CustomFieldSearchField(private val prototype: XdCustomFieldPrototype) : IField {
    override val presentation: String get() = prototype.name
    override val valueRenderer get() = (prototype.type as? SimpleCustomFieldType<*>)?.getValueRenderer("")
    override fun getValues(issue: XdIssue, user: XdUser, grouping: DateGrouping) = listOfNotNull(prototype.getValue(issue))
}

object filterFieldAwareCollection {
    fun find(name: String): IField? = XdCustomFieldPrototype.filter { it.name eq name }.firstOrNull()?.let { CustomFieldSearchField(it) }
}
