// Stand-in for YouTrack's search-query prefix trees: the keys that name the trees.
package jetbrains.youtrack.parser.api

// Names a prefix tree whose values are of type V.
interface PrefixIterableKey<V>

interface PrefixIterableKeyKt<V> : PrefixIterableKey<V>

// Names a tree of values told apart by identity.
interface IdentityPrefixCollectionKey<V> : PrefixIterableKey<V>

// Names a tree whose entries are collections of type I (e.g. generated trees) yielding values of type V.
interface PrefixCollectionKey<I, V> : PrefixIterableKey<V>

// A word of a key put into a tree, with where it starts in the key.
interface IWord {
    val text: String
    val start: Int
}

// Where the words of a tree rank among the suggestions.
enum class TreeKeyLocation {
    NORMAL,
    MINOR,
    NONE
}
