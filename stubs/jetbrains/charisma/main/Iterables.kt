// Stand-in for YouTrack's collection helpers: emptiness of any Iterable, lazy filtering.
package jetbrains.charisma.main

fun Iterable<*>.isEmpty(): Boolean = !iterator().hasNext()

fun isNotEmpty(items: Iterable<*>?): Boolean = items != null && items.iterator().hasNext()

/** The elements that meet [predicate], tested as they are read. */
fun <T> Iterable<T>.filterLazy(predicate: (T) -> Boolean): Iterable<T> = asSequence().filter(predicate).asIterable()
