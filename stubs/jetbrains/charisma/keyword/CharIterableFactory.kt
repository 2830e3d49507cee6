// Stand-in for YouTrack's search-query parser: makes the character chunks fed to prefix iterators.
package jetbrains.charisma.keyword

import jetbrains.youtrack.parser.api.CharIterable

class CharIterableFactory {
    fun createCharSequenceIterable(text: CharSequence): CharIterable = CharSequenceIterable(text)

    private class CharSequenceIterable(private val text: CharSequence) : CharIterable {
        override fun iterator(): CharIterator = text.iterator()
    }
}

val charIterableFactory = CharIterableFactory()
