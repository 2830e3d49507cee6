// Stand-in for YouTrack's REST issue folder and its search parser: the issues of the given folders that the query
// (jetbrains.charisma.parser.issueSearch) finds; a mistake in the query is a parse error.
package jetbrains.charisma.persistent

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.parser.IssuesParseResult
import jetbrains.youtrack.api.parser.ParseError
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlinx.dnq.query.XdQueryImpl
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.intersect
import jetbrains.charisma.parser.QueryParseException
import jetbrains.charisma.parser.issueSearch

open class IssueFolder : DatabaseEntity() {
    override val xdEntity: XdIssueFolder by entityDelegate()
}

object issueSearchParser {
    fun parse(folders: List<XdIssueFolder>?, query: String?, context: ISearchContext): IssuesParseResult {
        val inFolders = XdQueryImpl(XdIssue) {
            folders?.asSequence()?.flatMap { it.issues.asSequence() }?.map { it.entity }?.distinct() ?: XdIssue.all().entities()
        }
        if (query.isNullOrBlank()) return IssuesParseResult(inFolders, emptyList())
        return try {
            IssuesParseResult(inFolders intersect issueSearch.find(query, context), emptyList())
        } catch (e: QueryParseException) {
            IssuesParseResult(inFolders, listOf(ParseError(e.message!!)))
        }
    }
}
