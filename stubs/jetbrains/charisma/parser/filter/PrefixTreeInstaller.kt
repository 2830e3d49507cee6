// Stand-in for YouTrack's search-query installers and values: an installer puts the words of its values into one
// prefix tree; values found by their names, the empty value of a field, and the nodes of the field-name tree.
package jetbrains.charisma.parser.filter

import jetbrains.charisma.keyword.prefixTrees as hostPrefixTrees
import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.IWord
import jetbrains.youtrack.parser.api.PrefixIterableKey
import jetbrains.youtrack.parser.impl.WordStringUtil

/** Fills the tree of [treeKey] with values of type V made from entities (or keys) of type E. */
abstract class PrefixTreeInstaller<E, V>(val treeKey: PrefixIterableKey<*>) {
    protected val prefixTrees get() = hostPrefixTrees

    // The value an entity stands for, found by the word starting at [matchingStart] of its name.
    open fun createFieldValue(entity: E, matchingStart: Int): V = throw UnsupportedOperationException("${javaClass.name} makes no values of entities")

    // The words of a key as the tree keeps them.
    open fun toWords(key: String?): List<IWord> = WordStringUtil.toWords(key, true, false)

    fun add(key: PrefixIterableKey<*>, word: String, value: Any) {
        toWords(word).forEach { hostPrefixTrees.getTree(key).add(it.text, value) }
    }

    fun remove(key: PrefixIterableKey<*>, word: String, predicate: IPredicate?) {
        toWords(word).forEach { hostPrefixTrees.getTree(key).remove(it.text, predicate) }
    }

    companion object {
        /** The words of [text] with where each starts, shifted by [start]. */
        fun splitWords(text: String, start: Int): Iterable<Pair<String, Int>> =
            WordStringUtil.toWords(text, true, true).map { it.text to it.start + start }
    }
}

/** A value of a field as a query names it. */
interface BaseFieldValue<out T> : IFieldValue<T?>

/** The value "no value" of a field, found by its [name]. */
abstract class BaseEmptyFieldValue<T>(val name: String, open val description: String, val shouldSuggest: Boolean) : BaseFieldValue<T> {
    override val fieldValue: T? get() = null

    override fun toString() = name
}

/** A node of the field-name tree: the field, the alias it is named by, where the matched word starts in the alias. */
open class BaseFieldNode<F : IField>(val field: F, val alias: FieldAlias, val matchingStart: Int)

/** A field node that only users who may read the field in the context's projects see. */
interface ReadableFieldNode {
    fun isReadAccessibleInProjects(contextProjects: Iterable<XdProject>?): Boolean
}
