// Stand-in for YouTrack's search-query prefix trees: the registry of trees by key.
package jetbrains.charisma.keyword

import java.util.concurrent.ConcurrentHashMap
import jetbrains.youtrack.parser.api.PrefixIterable
import jetbrains.youtrack.parser.api.PrefixIterableKey
import jetbrains.youtrack.parser.api.TreeKeyLocation

class PrefixTrees {
    class ReadOnlyTree(
        val tree: PrefixIterable<*>,
        val searchLocation: TreeKeyLocation,
        val suggestLocation: TreeKeyLocation,
        val comparator: Comparator<*>?
    )

    private val readOnlyTrees = ConcurrentHashMap<PrefixIterableKey<*>, ReadOnlyTree>()

    // Records a generated tree (one that is walked, not filled with words) under its key; a later put replaces it.
    fun <V> putReadOnlyTree(
        key: PrefixIterableKey<V>,
        tree: PrefixIterable<out V>,
        searchLocation: TreeKeyLocation,
        suggestLocation: TreeKeyLocation,
        comparator: Comparator<in V>?
    ) {
        readOnlyTrees[key] = ReadOnlyTree(tree, searchLocation, suggestLocation, comparator)
    }

    fun getReadOnlyTree(key: PrefixIterableKey<*>): ReadOnlyTree? = readOnlyTrees[key]
}

val prefixTrees = PrefixTrees()
