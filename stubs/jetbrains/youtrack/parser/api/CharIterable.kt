// Stand-in for YouTrack's search-query parser: the characters fed to a prefix iterator.
package jetbrains.youtrack.parser.api

// The chunk of query text typed since the last move, read one character at a time.
interface CharIterable {
    operator fun iterator(): CharIterator
}
