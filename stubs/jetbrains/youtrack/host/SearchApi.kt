// Stand-in for YouTrack's search at start and over REST: runs the prefix-tree creators and installers in ordinal order
// once the data is loaded, and serves GET /api/issues?query=&fields= (the issues the user may read that the query finds).
package jetbrains.youtrack.host

import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.parser.QueryParseException
import jetbrains.charisma.parser.issueSearch
import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.api.parser.IPrefixTreeCreator
import jetbrains.youtrack.api.parser.IPrefixTreeInstaller
import jetbrains.youtrack.context.contextFactory
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.gaprest.db.XodusDatabase
import kotlinx.dnq.query.asSequence
import org.springframework.context.ApplicationContext
import javax.ws.rs.BadRequestException

/** Creates the search's prefix trees and fills them, each kind of bean in ordinal order. */
fun installPrefixTrees(context: ApplicationContext) = transactional {
    context.getBeansOfType(IPrefixTreeCreator::class.java).values.sortedBy { it.ordinal }.forEach { it.addPrefixTreeTo(prefixTrees) }
    context.getBeansOfType(IPrefixTreeInstaller::class.java).values.sortedBy { it.ordinal }.forEach { it.install() }
}

/** The REST issues that [query] finds for the request's user; a mistake in the query answers 400 with its message. */
fun searchIssues(query: String?): List<Issue> {
    val found = try {
        issueSearch.find(query.orEmpty(), contextFactory.createSearchContext(loggedInUser))
    } catch (e: QueryParseException) {
        throw BadRequestException(e.message)
    }
    return found.asSequence().map { XodusDatabase.wrap(Issue::class.java, it.entity) }.toList()
}
