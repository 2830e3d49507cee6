// Stand-in for YouTrack's search-query prefix trees: a tree walked character by character.
package jetbrains.youtrack.parser.api

interface PrefixIterable<T> {
    val nodesCount: Int

    // A fresh walk from the root of the tree.
    fun prefixIterator(): PrefixIterator<out T>
}

interface PrefixIterator<T> {
    // Advances over the characters of step; false once the text read so far can no longer match.
    fun move(step: CharIterable): Boolean

    // The values the text read so far stands for exactly.
    fun getValues(predicate: IPredicate?): Sequence<T>

    // The values the text read so far may grow into (completion suggestions).
    fun getDescendantValues(predicate: IPredicate?): Sequence<T>
}
