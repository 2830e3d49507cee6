// Stand-in for YouTrack's search-query prefix trees: the keys that name the trees.
package jetbrains.youtrack.parser.api

// Names a prefix tree whose values are of type V.
interface PrefixIterableKey<V>

interface PrefixIterableKeyKt<V> : PrefixIterableKey<V>

// Where the words of a tree rank among the suggestions.
enum class TreeKeyLocation {
    NORMAL,
    MINOR,
    NONE
}
