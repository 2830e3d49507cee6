// Stand-in for YouTrack's search API: fields, their filters and the values the query text stands for.
package jetbrains.youtrack.api.parser

// A field that a search query can name.
interface IField

// A value read from the query text.
interface IFieldValue<out T> {
    val fieldValue: T
}

// Turns the values of a field into matches among entities of type T.
interface IFieldFilter<T>

// How date values are grouped in a query (by day, week, ...).
interface DateGrouping

// A name by which the query text may name a field.
class FieldAlias

// What an alias is used for: showing the field, filtering by it.
enum class AliasFlag {
    PRESENTATION,
    FILTER
}
