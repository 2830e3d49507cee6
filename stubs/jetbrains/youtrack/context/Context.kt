// Stand-in for YouTrack's factory of search contexts: who searches, within which projects and folders.
package jetbrains.youtrack.context

import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser

class SearchContext(override val currentUser: XdUser) : ISearchContext {
    override val projects: Collection<XdProject>? = null
    override var contextFolders: List<XdIssueFolder>? = null
}

object contextFactory {
    fun createSearchContext(user: XdUser): ISearchContext = SearchContext(user)
}
