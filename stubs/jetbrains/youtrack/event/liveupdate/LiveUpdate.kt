// Stand-in for YouTrack's live-update helpers: event kinds, subscriptions and the queue that writes to their streams,
// and the payloads' entities and the old state of a changed issue.
package jetbrains.youtrack.event.liveupdate

import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.core.MemoryStore
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.event.persistent.DirectDTO
import jetbrains.youtrack.event.persistent.IssueEventDTO
import jetbrains.youtrack.eventSource.EventOutputContainer
import jetbrains.youtrack.eventSource.liveUpdateLog
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.XdQueryImpl
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.toXd
import org.glassfish.jersey.media.sse.OutboundEvent
import java.io.Closeable
import java.util.concurrent.locks.Lock
import kotlin.concurrent.withLock

/** A kind of event on a stream, named by [id]. */
interface EventType {
    val id: String
}

/** A subscription writing to the stream [output]. */
interface Subscription {
    val output: EventOutputContainer
}

/** Writes events and pings to subscriptions' streams, one writer at a time under [lock]. */
class SubscriptionsQueue(private val executor: Any?, private val lock: Lock) : Closeable {
    /** Writes [chunk] ([name] for the log); answers the subscription with its [owner] if its stream failed, else null. */
    fun <S : Subscription> doHandleSubscription(name: String, chunk: OutboundEvent, subscription: S, owner: TransientEntity): List<Pair<TransientEntity, S>>? =
        if (write(name, chunk, subscription)) null else listOf(owner to subscription)

    fun doHandlePing(name: String, subscription: Subscription, owner: TransientEntity) {
        write(name, OutboundEvent.Builder().comment("ping").build(), subscription)
    }

    private fun write(name: String, chunk: OutboundEvent, subscription: Subscription): Boolean = lock.withLock {
        val output = subscription.output
        if (output.isClosed) return false
        try {
            output.write(chunk)
            true
        } catch (e: Exception) {
            liveUpdateLog.debug { "$name: the stream of ${output.owner.toIdString()} is closed (${e.message})" }
            output.close()
            false
        }
    }

    override fun close() {}
}

/** The stored event of [payload]. */
fun persistentEvent(payload: IssueEventDTO): Entity = payload.event

/** The issue of [payload]. */
fun issue(payload: DirectDTO): Entity = payload.issue

fun getOldProjectGetter(payload: DirectDTO): (() -> XdProject)? = payload.oldProject?.let { { it.toXd() } }

fun getOldGroupsGetter(payload: DirectDTO): (() -> XdQuery<XdUserGroup>)? =
    payload.oldGroups?.let { old -> { XdQueryImpl(XdUserGroup) { old.asSequence() } } }

fun getOldUsersGetter(payload: DirectDTO): (() -> XdQuery<XdUser>)? =
    payload.oldUsers?.let { old -> { XdQueryImpl(XdUser) { old.asSequence() } } }

/** Whether [user] could read [issue] before the change: in its old project, and among its old visibility groups or users if any. */
fun isReadAccessible(issue: XdIssue, user: XdUser, oldGroupsGetter: (() -> XdQuery<XdUserGroup>)?,
                     oldUsersGetter: (() -> XdQuery<XdUser>)?, oldProjectGetter: (() -> XdProject)?): Boolean {
    if (oldGroupsGetter == null && oldUsersGetter == null && oldProjectGetter == null) return issue.isAccessible(Operation.READ, user)
    if (!security.hasPermission(user, Permission.READ_ISSUE, oldProjectGetter?.invoke() ?: issue.project)) return false
    val groups = oldGroupsGetter?.invoke()?.asSequence()?.toList().orEmpty()
    val users = oldUsersGetter?.invoke()?.asSequence()?.toList().orEmpty()
    return (groups.isEmpty() && users.isEmpty()) || user in users || groups.any { group -> user in group.users.asSequence() }
}

fun toTransientEntity(id: EntityId, store: TransientEntityStore): TransientEntity =
    MemoryStore.byId(id.localId) ?: throw IllegalStateException("No entity $id")
