// Stand-in for YouTrack's search API: the context a query is parsed and run in.
package jetbrains.youtrack.api.context

interface IContext

interface ISearchContext : IContext {
    // What the parsed query is used for: running the search or completing the text.
    enum class Activity {
        SEARCH,
        SUGGEST
    }
}
