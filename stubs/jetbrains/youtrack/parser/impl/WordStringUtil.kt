// Stand-in for YouTrack's search-query parser: splits a key into the words put into a prefix tree.
package jetbrains.youtrack.parser.impl

import jetbrains.youtrack.parser.api.IWord

object WordStringUtil {
    private class Word(override val text: String, override val start: Int) : IWord

    /** The words of [key] split at spaces, or the whole key as one word when [split] is false; lower case unless [keepCase]. */
    fun toWords(key: String?, split: Boolean, keepCase: Boolean): List<IWord> {
        if (key.isNullOrEmpty()) return emptyList()
        val text = if (keepCase) key else key.lowercase()
        if (!split) return listOf(Word(text, 0))
        return Regex("\\S+").findAll(text).map { Word(it.value, it.range.first) }.toList()
    }
}
