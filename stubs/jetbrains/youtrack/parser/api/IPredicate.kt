// Stand-in for YouTrack's search-query parser: a test on the values a prefix tree yields.
package jetbrains.youtrack.parser.api

fun interface IPredicate {
    fun matches(value: Any?): Boolean
}

// Keeps the values the predicate accepts; a null predicate accepts all.
fun <T> Sequence<T>.filterWith(predicate: IPredicate?): Sequence<T> =
    if (predicate == null) this else filter { predicate.matches(it) }
