// Stand-in for YouTrack's REST routes that copy: an issue's copy, the user's draft issues and the issue made from one,
// a project's clone.
package jetbrains.youtrack.host

import com.fasterxml.jackson.databind.JsonNode
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.Project
import jetbrains.charisma.plugin.copyIssue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.project.cloneProject
import javax.ws.rs.BadRequestException
import javax.ws.rs.ForbiddenException
import javax.ws.rs.NotFoundException

/**
 * POST /api/users/me/drafts (a new draft issue of the user), /api/issues?draftId= (an issue made from the user's draft),
 * /api/issues/{id}/copy and /api/admin/projects/{id}/clone; null for other paths.
 */
object CopyRoutes {
    fun post(path: String, draftId: String?, body: JsonNode): Any? {
        val segments = path.trim('/').split('/')
        return when {
            segments == listOf("users", "me", "drafts") -> issue(newDraft(project(body) ?: throw BadRequestException("A project is expected"), body))
            segments == listOf("issues") && draftId != null -> issue(fromDraft(draftId, body))
            segments.size == 3 && segments[0] == "issues" && segments[2] == "copy" -> issue(copy(segments[1]))
            segments.size == 4 && segments.take(2) == listOf("admin", "projects") && segments[3] == "clone" -> clone(segments[2], body)
            else -> null
        }
    }

    private fun issue(issue: XdIssue) = XodusDatabase.wrap(Issue::class.java, issue.entity)

    private fun project(body: JsonNode): XdProject? = body["project"]?.let { project ->
        val id = project["shortName"]?.asText() ?: project["id"]?.asText() ?: return null
        XdProject.findByShortName(id) ?: XdProject.findById(id) ?: throw NotFoundException("No project $id")
    }

    private fun assertCanCreateIssue(project: XdProject) {
        if (!security.hasPermission(loggedInUser, Permission.CREATE_ISSUE, project)) throw ForbiddenException()
    }

    private fun newDraft(project: XdProject, body: JsonNode): XdIssue {
        assertCanCreateIssue(project)
        return XdIssue.new {
            this.project = project
            isDraft = true
            draftOwner = loggedInUser
            summary = body["summary"]?.asText()
        }
    }

    /** An issue of the body's project (else the draft's) made from the user's draft, with the body's summary if any. */
    private fun fromDraft(draftId: String, body: JsonNode): XdIssue {
        val draft = XdIssue.findById(draftId)?.takeIf { it.isDraft && it.draftOwner == loggedInUser } ?: throw NotFoundException("No draft $draftId")
        val project = project(body) ?: draft.project
        assertCanCreateIssue(project)
        return copyIssue(draft, project).also { issue -> body["summary"]?.let { issue.summary = it.asText() } }
    }

    private fun copy(id: String): XdIssue {
        val issue = (XdIssue.findByIdReadable(id) ?: XdIssue.findById(id))?.takeIf { it.isAccessible(Operation.READ) } ?: throw NotFoundException()
        assertCanCreateIssue(issue.project)
        return copyIssue(issue)
    }

    private fun clone(id: String, body: JsonNode): Project {
        val source = XdProject.findByShortName(id) ?: XdProject.findById(id) ?: throw NotFoundException()
        if (!security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP)) throw ForbiddenException()
        val shortName = body["shortName"]?.asText()?.takeIf { it.isNotBlank() } ?: throw BadRequestException("A short name is expected")
        val name = body["name"]?.asText()?.takeIf { it.isNotBlank() } ?: throw BadRequestException("A name is expected")
        return XodusDatabase.wrap(Project::class.java, cloneProject(source, shortName, name).entity)
    }
}
