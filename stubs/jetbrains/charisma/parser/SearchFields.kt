// Stand-in for YouTrack's search-query fields: the field-name tree (CategoryTreeKey) and the host's own trees (users
// with `me`, dates `yyyy-MM-dd` and `Today`, the open range end `?`), the host's fields in the field-name tree (its
// custom fields, `has`), and the lookup of a field by its alias and of a value in the field's trees.
package jetbrains.charisma.parser

import jetbrains.charisma.customfields.complex.common.parser.CategorizedCustomField
import jetbrains.charisma.customfields.parser.EmptyCustomFieldTreeKey
import jetbrains.charisma.customfields.parser.OpenRangeTreeKey
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.simple.common.SimpleCustomFieldType
import jetbrains.charisma.customfields.simple.date.DatePeriodFieldValue
import jetbrains.charisma.keyword.BaseField
import jetbrains.charisma.keyword.OpenRangeFieldValue
import jetbrains.charisma.keyword.ReadOnlyTree
import jetbrains.charisma.keyword.WordTree
import jetbrains.charisma.keyword.predefinedFieldHas
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.parser.date.FixedDatePeriod
import jetbrains.charisma.parser.filter.BaseFieldNode
import jetbrains.charisma.parser.filter.PrefixTreeInstaller
import jetbrains.charisma.parser.filter.ReadableFieldNode
import jetbrains.charisma.service.userProfileService
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.parser.AliasFlag
import jetbrains.youtrack.api.parser.CustomTreeKey
import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldFilter
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.IPrefixTreeCreator
import jetbrains.youtrack.api.parser.IPrefixTreeInstaller
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.parser.api.CharIterable
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.PrefixIterable
import jetbrains.youtrack.parser.api.PrefixIterableKey
import jetbrains.youtrack.parser.api.PrefixIterator
import jetbrains.youtrack.parser.api.TreeKeyLocation
import jetbrains.youtrack.parser.api.filterWith
import kotlinx.dnq.query.asSequence
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

// The field-name tree: a node under each word of each alias of each field.
@Component("categoryTreeKey")
class CategoryTreeKey : PrefixIterableKey<BaseFieldNode<*>>

// The users by login, and `me`.
@Component("userTreeKey")
class UserTreeKey : PrefixIterableKey<UserFieldValue>

// The days by `yyyy-MM-dd`, and `Today`.
@Component("dateTreeKey")
class DateTreeKey : PrefixIterableKey<DatePeriodFieldValue<*>>

/** A user as a query names it; `me` ([user] null) is the user who searches. */
class UserFieldValue(private val user: XdUser?) : IFieldValue<XdUser> {
    override val fieldValue: XdUser get() = user ?: loggedInUser

    override fun toString() = user?.login ?: "me"
}

/** A host field in the field-name tree. */
class HostFieldNode<F : IField>(field: F, alias: FieldAlias, matchingStart: Int) : BaseFieldNode<F>(field, alias, matchingStart)

/** A tree generated from the whole text typed: [valueOf] reads it, or answers null. */
private class TextTree<V : Any>(private val valueOf: (String) -> V?) : PrefixIterable<V> {
    override val nodesCount get() = 0

    override fun prefixIterator(): PrefixIterator<V> = object : PrefixIterator<V> {
        private val text = StringBuilder()

        override fun move(step: CharIterable): Boolean {
            for (c in step) text.append(c)
            return true
        }

        override fun getValues(predicate: IPredicate?) = listOfNotNull(valueOf(text.toString().trim())).asSequence().filterWith(predicate)

        override fun getDescendantValues(predicate: IPredicate?) = getValues(predicate)
    }
}

/** A day in the searching user's time zone, from its first to its last millisecond. */
private fun dayValue(day: LocalDate, name: String): DatePeriodFieldValue<FixedDatePeriod> {
    val zone = userProfileService.getGeneralUserProfile(loggedInUserOrNull).timeZone
    val start = day.toDateTimeAtStartOfDay(zone).millis
    return DatePeriodFieldValue(FixedDatePeriod(start, day.plusDays(1).toDateTimeAtStartOfDay(zone).millis - 1, name))
}

/** Creates the host's trees. */
@Component
class HostPrefixTreeCreator : IPrefixTreeCreator {
    @Autowired lateinit var categoryTreeKey: CategoryTreeKey
    @Autowired lateinit var userTreeKey: UserTreeKey
    @Autowired lateinit var dateTreeKey: DateTreeKey
    @Autowired lateinit var openRangeTreeKey: OpenRangeTreeKey
    @Autowired lateinit var emptyCustomFieldTreeKey: EmptyCustomFieldTreeKey
    @Autowired lateinit var customTreeKey: CustomTreeKey

    override val ordinal get() = 0

    override fun addPrefixTreeTo(trees: IPrefixTrees) {
        listOf(categoryTreeKey, openRangeTreeKey, emptyCustomFieldTreeKey, customTreeKey).forEach {
            trees.putTree(it, WordTree(), TreeKeyLocation.NORMAL, TreeKeyLocation.NORMAL, null)
        }
        val users = TextTree { login -> if (login.equals("me", true)) UserFieldValue(null) else XdUser.findUser(login)?.let { UserFieldValue(it) } }
        trees.putTree(userTreeKey, ReadOnlyTree(users), TreeKeyLocation.NORMAL, TreeKeyLocation.NORMAL, null)
        val days = TextTree { text ->
            if (text.equals("today", true)) dayValue(LocalDate.now(userProfileService.getGeneralUserProfile(loggedInUserOrNull).timeZone), "Today")
            else runCatching { dayValue(LocalDate.parse(text, DateTimeFormat.forPattern("yyyy-MM-dd")), text) }.getOrNull()
        }
        trees.putTree(dateTreeKey, ReadOnlyTree(days), TreeKeyLocation.NORMAL, TreeKeyLocation.NORMAL, null)
    }
}

/** Puts the host's fields into the field-name tree: `has`, and the custom fields by name; the open range end `?`. */
@Component
class HostFieldsInstaller(@Autowired categoryTreeKey: CategoryTreeKey) : PrefixTreeInstaller<IField, HostFieldNode<*>>(categoryTreeKey), IPrefixTreeInstaller {
    @Autowired lateinit var openRangeTreeKey: OpenRangeTreeKey

    override val ordinal get() = 0

    override fun install() {
        add(treeKey, "has", HostFieldNode(predefinedFieldHas, FieldAlias(0, "has", AliasFlag.FILTER), 0))
        add(openRangeTreeKey, "?", OpenRangeFieldValue())
        XdCustomFieldPrototype.all().asSequence().forEach { prototype ->
            val field = (prototype.type as? SimpleCustomFieldType<*>)?.getCategorizedField(prototype) ?: return@forEach
            val alias = FieldAlias(0, prototype.name, AliasFlag.PRESENTATION, AliasFlag.FILTER)
            add(treeKey, alias.alias, HostFieldNode(field, alias, 0))
        }
    }
}

/** Finds fields by alias in the field-name tree, and values in a field's trees. */
object searchFields {
    /** The nodes of the fields named [alias]. */
    fun findNodes(alias: String): List<BaseFieldNode<*>> =
        prefixTrees.find(CategoryTreeKey::class.java, alias).filterIsInstance<BaseFieldNode<*>>()

    /** The node of the field named [alias] that the user of [context] may read, if any. */
    fun findField(alias: String, context: ISearchContext): BaseFieldNode<*>? = findNodes(alias).firstOrNull {
        it !is ReadableFieldNode || it.isReadAccessibleInProjects(context.projects)
    }

    fun treeKeys(field: IField, context: IContext): Iterable<PrefixIterableKey<*>> = when (field) {
        is BaseField -> field.getTreeKeys(context)
        is CategorizedCustomField -> field.getTreeKeys(context)
        else -> emptyList()
    }

    /** The field's filter of issues, if it has one. */
    fun filterOf(field: IField): IFieldFilter<XdIssue>? = when (field) {
        is BaseField -> field.getFilter(XdIssue)
        is CategorizedCustomField -> field.fieldFilter
        else -> null
    }

    /** The values that [text] stands for in the trees of [field]. */
    fun findValues(field: IField, text: String, context: IContext): List<IFieldValue<*>> =
        treeKeys(field, context).flatMap { prefixTrees.find(it, text) }.filterIsInstance<IFieldValue<*>>().distinct()
}
