// Stand-in for YouTrack's search-query fields: the base of the fields and filters plugins add, the predefined "work"
// field, and the fields found by name (the stand-in has its custom fields).
package jetbrains.charisma.keyword

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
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

    // The prefix trees that hold the field's values.
    abstract fun getTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>>

    // The names the query text may use for the field.
    abstract fun getAliases(): Iterable<FieldAlias>

    // The filter for entities of entityType; null when the field doesn't apply to them.
    abstract fun <T : XdEntity> getFilter(entityType: XdEntityType<out T>): IFieldFilter<T>?
}

// Finds the entities of type T that a value of the field stands for.
abstract class BaseFieldFilter<T : XdEntity>(entityType: XdEntityType<T>) : IFieldFilter<T> {
    abstract fun filter(value: IFieldValue<*>, context: ISearchContext): XdQuery<T>?
}

// The field of the "work" command.
object predefinedFieldWork : IField

/** A custom field as a search field: its values in an issue, shown by its type's renderer. */
class CustomFieldSearchField(private val prototype: XdCustomFieldPrototype) : IField {
    override val presentation: String get() = prototype.name
    override val valueRenderer get() = (prototype.type as? SimpleCustomFieldType<*>)?.getValueRenderer("")
    override fun getValues(issue: XdIssue, user: XdUser, grouping: DateGrouping) = listOfNotNull(prototype.getValue(issue))
}

object filterFieldAwareCollection {
    fun find(name: String): IField? = XdCustomFieldPrototype.filter { it.name eq name }.firstOrNull()?.let { CustomFieldSearchField(it) }
}
