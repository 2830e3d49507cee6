// Stand-in for YouTrack's command route: POST /api/commands applies a command to issues, in one transaction as the
// request's user (only the `work` command is read, see charisma/parser/CommandReader.kt).
package jetbrains.youtrack.host

import com.fasterxml.jackson.databind.ObjectMapper
import jetbrains.charisma.parser.CommandContext
import jetbrains.charisma.parser.commandReader
import jetbrains.youtrack.core.flush
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.transactional
import javax.ws.rs.BadRequestException
import javax.ws.rs.NotFoundException
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.Produces

/**
 * POST /api/commands `{"query":"work 1h 30m Development fixed the build","issues":[{"idReadable":"DEMO-1"}]}`: the
 * command executed on each issue; answers the command's presentation.
 */
@Path("commands")
@Produces("application/json;charset=UTF-8")
class CommandsResource {
    @POST
    fun apply(text: String?): String = transactional {
        val body = ObjectMapper().readTree(text?.takeIf { it.isNotBlank() } ?: "{}")
        val query = body["query"]?.asText()?.takeIf { it.isNotBlank() } ?: throw BadRequestException("A query is expected")
        val issues = body["issues"]?.map { issue ->
            val id = issue["idReadable"]?.asText() ?: issue["id"]?.asText() ?: throw BadRequestException("An issue's idReadable is expected")
            (XdIssue.findByIdReadable(id) ?: XdIssue.findById(id))?.takeIf { it.isAccessible(Operation.READ) } ?: throw NotFoundException("No issue $id")
        }.orEmpty().ifEmpty { throw BadRequestException("Issues are expected") }
        val executor = commandReader.read(query, CommandContext(loggedInUser, issues))
        issues.forEach { executor.execute(it) }
        flush()
        ObjectMapper().writeValueAsString(mapOf("query" to query, "commands" to listOf(mapOf("description" to executor.presentation))))
    }
}
