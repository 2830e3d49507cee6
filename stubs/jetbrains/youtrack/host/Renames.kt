// Stand-in for YouTrack's renames that touch mentions: an administrator changing a user's login
// (POST /api/admin/users/{login} {"login":...}) and a project's short name, which changes its articles' ids and its members' roles
// (POST /api/admin/projects/{shortName}/shortName {"shortName":...}); each calls the mention rename handlers.
package jetbrains.youtrack.host

import com.fasterxml.jackson.databind.ObjectMapper
import jetbrains.charisma.parser.mention.ProjectDocumentMentionRenameHandler
import jetbrains.charisma.parser.mention.UserMentionRenameHandler
import jetbrains.charisma.parser.mention.renameMentions
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.core.transactional
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.toList
import org.springframework.context.ApplicationContext
import javax.ws.rs.BadRequestException
import javax.ws.rs.ForbiddenException
import javax.ws.rs.NotFoundException
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.core.Response

@Path("admin/users/{login}")
class UserRenameResource(private val context: ApplicationContext) {
    @POST
    fun renameUser(@PathParam("login") login: String, body: String?): Response = admin {
        val user = XdUser.findUser(login) ?: throw NotFoundException("No user $login")
        val newLogin = newName(body, "login", Regex("[\\w.\\-]*\\w"))
        if (newLogin != login && XdUser.findUser(newLogin) != null) throw BadRequestException("The login $newLogin is taken")
        user.login = newLogin
        renameMentions(beansOf<UserMentionRenameHandler<*, *>>(context), user, "@$login", "@$newLogin")
    }

}

@Path("admin/projects/{shortName}/shortName")
class ProjectRenameResource(private val context: ApplicationContext) {
    @POST
    fun renameProject(@PathParam("shortName") shortName: String, body: String?): Response = admin {
        val project = XdProject.findByShortName(shortName) ?: throw NotFoundException("No project $shortName")
        val newShortName = newName(body, "shortName", Regex("[A-Za-z]\\w*"))
        if (newShortName != shortName && XdProject.findByShortName(newShortName) != null) throw BadRequestException("The short name $newShortName is taken")
        val articles = XdArticle.filter { it.project eq project }.toList().associateWith { it.idReadable }
        XdUser.all().toList().forEach { it.roles = it.roles?.replace(Regex("@${project.shortName}\\b"), "@$newShortName") }
        project.shortName = newShortName
        val handlers = beansOf<ProjectDocumentMentionRenameHandler<*, *, *>>(context).filter { it.targetType == XdArticle }
        @Suppress("UNCHECKED_CAST")
        articles.forEach { (article, oldId) -> renameMentions(handlers as List<ProjectDocumentMentionRenameHandler<*, *, XdArticle>>, article, oldId, article.idReadable) }
    }

}

private fun admin(action: () -> Unit): Response = transactional {
    if (!security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP)) throw ForbiddenException("Only an administrator may rename")
    action()
    Response.noContent().build()
}

/** The new [name] in the JSON [body], of the [form] it must have. */
private fun newName(body: String?, name: String, form: Regex): String {
    val value = body?.let { runCatching { ObjectMapper().readTree(it) }.getOrNull() }?.get(name)?.asText()
    return value?.takeIf { form.matches(it) } ?: throw BadRequestException("A $name is expected: ${form.pattern}")
}
