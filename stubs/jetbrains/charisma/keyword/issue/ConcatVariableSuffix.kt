// Stand-in for YouTrack's search-query prefix trees: a tree of fixed prefixes ("minus ") each followed by a generated
// part that a prefix iterable reads ("1w 2d").
package jetbrains.charisma.keyword.issue

import jetbrains.charisma.keyword.PrefixTree
import jetbrains.charisma.keyword.walk
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.PrefixIterable
import java.util.concurrent.CopyOnWriteArrayList

class ConcatVariableSuffix : PrefixTree {
    private val prefixes = CopyOnWriteArrayList<Pair<String, PrefixIterable<*>>>()

    override fun add(word: String, value: Any) {
        prefixes.add(word.lowercase() to value as PrefixIterable<*>)
    }

    override fun remove(word: String, predicate: IPredicate?) {
        prefixes.removeIf { it.first == word.lowercase() && (predicate == null || predicate.matches(it.second)) }
    }

    override fun find(text: String): List<Any> =
        prefixes.filter { text.lowercase().startsWith(it.first) }.flatMap { walk(it.second, text.substring(it.first.length)) }

    override val values: Sequence<Any> get() = emptySequence()
}
