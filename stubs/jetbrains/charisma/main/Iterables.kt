// Stand-in for YouTrack's collection helpers: emptiness of any Iterable.
package jetbrains.charisma.main

fun Iterable<*>.isEmpty(): Boolean = !iterator().hasNext()

fun isNotEmpty(items: Iterable<*>?): Boolean = items != null && items.iterator().hasNext()
