// Stand-in for YouTrack's REST issue folder and its search parser: the stand-in finds the issues of the given folders;
// query text (the search language) is not parsed yet and answers a parse error.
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

open class IssueFolder : DatabaseEntity() {
    override val xdEntity: XdIssueFolder by entityDelegate()
}

object issueSearchParser {
    fun parse(folders: List<XdIssueFolder>?, query: String?, context: ISearchContext): IssuesParseResult {
        val documents = XdQueryImpl(XdIssue) {
            folders?.asSequence()?.flatMap { it.issues.asSequence() }?.map { it.entity }?.distinct() ?: XdIssue.all().entities()
        }
        val errors = if (query.isNullOrBlank()) emptyList() else listOf(ParseError("Search queries are not supported by the stand-in host"))
        return IssuesParseResult(documents, errors)
    }
}
