// Stand-in for YouTrack's search and command API: the context a query or command is parsed and run in.
package jetbrains.youtrack.api.context

import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser

interface IContext {
    val currentUser: XdUser
}

interface ISearchContext : IContext {

    // The projects the search is limited to; null for all.
    val projects: Collection<XdProject>?

    // The folders the search runs within; null for all issues.
    var contextFolders: List<XdIssueFolder>?

    // What the parsed query is used for: running the search or completing the text.
    enum class Activity {
        SEARCH,
        SUGGEST
    }
}

interface ICommandContext : IContext {
    // Whether every project of the issues the command applies to meets the predicate.
    fun allSelectedProjects(predicate: (XdProject) -> Boolean): Boolean
}
