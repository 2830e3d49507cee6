// Stand-in for YouTrack's search-query prefix trees: the registry of trees by key, and the kinds of trees: word trees
// (a value under each word of its name), read-only generated trees (walked character by character) and, in
// ConcatVariableSuffix, trees of a fixed prefix followed by a generated part.
package jetbrains.charisma.keyword

import jetbrains.charisma.parser.filter.BaseFieldNode
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.PrefixIterable
import jetbrains.youtrack.parser.api.PrefixIterableKey
import jetbrains.youtrack.parser.api.TreeKeyLocation
import kotlinx.dnq.XdEntity
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** A tree of search values: installers put values under words, the query reading finds the values a text stands for. */
interface PrefixTree {
    fun add(word: String, value: Any)

    // Removes the values under [word] that meet [predicate] (all of them when it is null).
    fun remove(word: String, predicate: IPredicate?)

    fun find(text: String): List<Any>

    val values: Sequence<Any>
}

/**
 * Values under each word of their names. A text stands for the values whose words are exactly its words; the values an
 * installer made for one entity, one a word, count as one value.
 */
class WordTree : PrefixTree {
    private val byWord = ConcurrentHashMap<String, CopyOnWriteArrayList<Any>>()
    private val wordsOf = ConcurrentHashMap<Identity, MutableSet<String>>()

    /** Values of the same entity are one, so are the nodes of one alias of a field; others are told apart by identity. */
    private class Identity(val value: Any) {
        private val key: Any? = when (value) {
            is BaseFieldNode<*> -> Pair(value.field, value.alias.alias)
            is IFieldValue<*> -> value.fieldValue as? XdEntity
            else -> null
        }
        override fun equals(other: Any?) = other is Identity && if (key != null) key == other.key else value === other.value
        override fun hashCode() = key?.hashCode() ?: System.identityHashCode(value)
    }

    override fun add(word: String, value: Any) {
        val key = word.lowercase()
        byWord.computeIfAbsent(key) { CopyOnWriteArrayList() }.add(value)
        wordsOf.computeIfAbsent(Identity(value)) { ConcurrentHashMap.newKeySet() }.add(key)
    }

    override fun remove(word: String, predicate: IPredicate?) {
        val key = word.lowercase()
        val removed = byWord[key]?.filter { predicate == null || predicate.matches(it) }.orEmpty()
        byWord[key]?.removeAll(removed.toSet())
        removed.forEach { value -> wordsOf[Identity(value)]?.remove(key) }
    }

    override fun find(text: String): List<Any> {
        val words = text.lowercase().split(' ').filter { it.isNotEmpty() }.toSet()
        return words.firstOrNull()?.let { byWord[it] }.orEmpty()
            .filter { wordsOf[Identity(it)] == words }
            .distinctBy { Identity(it) }
    }

    override val values: Sequence<Any> get() = byWord.values.asSequence().flatten().distinctBy { Identity(it) }
}

/** A generated tree: the values that the whole text walks to. */
class ReadOnlyTree(private val tree: PrefixIterable<*>) : PrefixTree {
    override fun add(word: String, value: Any) = throw UnsupportedOperationException("A generated tree takes no words")
    override fun remove(word: String, predicate: IPredicate?) {}
    override fun find(text: String): List<Any> = walk(tree, text)
    override val values: Sequence<Any> get() = emptySequence()
}

/** The values that [text] walks [tree] to. */
fun walk(tree: PrefixIterable<*>, text: String): List<Any> {
    val iterator = tree.prefixIterator()
    return if (iterator.move(charIterableFactory.createCharSequenceIterable(text))) iterator.getValues(null).filterNotNull().toList() else emptyList()
}

class PrefixTrees : IPrefixTrees {
    private val trees = ConcurrentHashMap<Class<*>, PrefixTree>()

    override fun putTree(key: PrefixIterableKey<*>, tree: PrefixTree, searchLocation: TreeKeyLocation, suggestLocation: TreeKeyLocation,
            comparator: Comparator<*>?) {
        trees[key.javaClass] = tree
    }

    // Records a generated tree (one that is walked, not filled with words) under its key; a later put replaces it.
    fun <V> putReadOnlyTree(
        key: PrefixIterableKey<V>,
        tree: PrefixIterable<out V>,
        searchLocation: TreeKeyLocation,
        suggestLocation: TreeKeyLocation,
        comparator: Comparator<in V>?
    ) = putTree(key, ReadOnlyTree(tree), searchLocation, suggestLocation, comparator)

    /** The tree of [key]; a word tree until a creator puts another. */
    fun getTree(key: PrefixIterableKey<*>): PrefixTree = trees.computeIfAbsent(key.javaClass) { WordTree() }

    /** The values that [text] stands for in the tree of [key]. */
    fun find(key: PrefixIterableKey<*>, text: String): List<Any> = find(key.javaClass, text)

    fun find(keyClass: Class<*>, text: String): List<Any> = trees[keyClass]?.find(text).orEmpty()

    /** The field nodes of the tree of keys of [keyClass]. */
    fun nodes(keyClass: Class<*>): Sequence<BaseFieldNode<*>> = trees[keyClass]?.values.orEmpty().filterIsInstance<BaseFieldNode<*>>()
}

val prefixTrees = PrefixTrees()

object prefixIterableFactory {
    /** A word tree for values that stand for entities. */
    fun createValidityAwareTree(): PrefixTree = WordTree()
}
