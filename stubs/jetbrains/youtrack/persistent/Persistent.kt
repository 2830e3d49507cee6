// Stand-in for YouTrack's legacy persistent helpers: user profiles, subtasks, lookups by id, user-friendly constraint errors,
// and the project, issue and user under their older package name (the same classes as jetbrains.youtrack.core.persistent).
package jetbrains.youtrack.persistent

import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdStringProp

typealias XdProject = jetbrains.youtrack.core.persistent.issue.XdProject
typealias XdIssue = jetbrains.youtrack.core.persistent.issue.XdIssue
typealias XdUser = jetbrains.youtrack.core.persistent.user.XdUser

class XdUserProfile(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdUserProfile>("UserProfile", TransientStoreContainer)

    var user: XdUser by xdLink1(XdUser)
    var timezoneId by xdStringProp()
}

/** The user's profile, made on first use. */
val XdUser.profile: XdUserProfile
    get() = XdUserProfile.all().asSequence().firstOrNull { it.user == this } ?: XdUserProfile.new { user = this@profile }

val XdIssue.subtasks: XdQuery<XdIssue> get() = subtaskLinks

@JvmName("subtasksOf")
fun XdIssue.getSubtasks(): XdQuery<XdIssue> = subtaskLinks

fun <T : XdEntity> XdEntityType<T>.tryFindById(id: String): T? = findById(id)

fun userFriendlyFail(message: String, entity: XdEntity? = null): Nothing =
    throw ConstraintsValidationException(UserConstraintValidationException(message, entity?.entity as TransientEntity?))
