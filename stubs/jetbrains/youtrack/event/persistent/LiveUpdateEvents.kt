// Stand-in for YouTrack's live-update consumers of committed events: the payloads (a stored event, an issue change),
// the typed events written to the streams, and the consumers that turn payloads into events for their subscriptions.
package jetbrains.youtrack.event.persistent

import com.fasterxml.jackson.databind.ObjectMapper
import jetbrains.charisma.event.InMemoryEventType
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.core.security.principalManager
import jetbrains.youtrack.event.liveupdate.EventType
import jetbrains.youtrack.event.liveupdate.Subscription
import jetbrains.youtrack.host.Json
import kotlinx.dnq.toXd
import org.glassfish.jersey.media.sse.OutboundEvent
import javax.ws.rs.core.MediaType

/** An event written to a stream: its kind and the id of what it is about. */
interface ITypedEvent {
    val type: EventType
    val id: String
}

abstract class TypedEvent(override val type: EventType) : ITypedEvent

/** Something kept open that is pinged now and then. */
interface PingHandler {
    fun handlePing()
}

/** A stored event of a committed transaction: [event] (an XdAbstractEvent), an entity added or changed. */
class IssueEventDTO(stored: XdAbstractEvent) {
    val event: Entity = stored.entity
    val type = if (stored.type == XdEventType.ADD) InMemoryEventType.ADD else InMemoryEventType.UPDATE
}

/** An issue changed directly: [issue], with its project, visibility groups and users before the change (null: unchanged). */
class DirectDTO(val issue: Entity, val oldProject: Entity? = null, val oldGroups: List<Entity>? = null, val oldUsers: List<Entity>? = null)

/** A payload as a consumer gets it. */
class InMemoryEvent(val payload: Any?)

/** A consumer of committed events with subscriptions to ping. */
interface EventConsumerListener {
    fun getPingHandlers(): Collection<PingHandler>

    fun processPayload(payload: Any?)

    /** [event] as a server-sent event named by its type, its data the event as JSON as the subscription's owner sees it. */
    fun createChunk(subscription: Subscription, event: ITypedEvent): OutboundEvent {
        principalManager.setTemporaryServerPrincipal(subscription.output.owner.toXd<jetbrains.youtrack.core.persistent.user.XdUser>())
        val data = try {
            Json.write(event, Json.fields(EVENT_FIELDS))
        } finally {
            principalManager.unsetTemporaryServerPrincipal()
        }
        return OutboundEvent.Builder().name(event.type.id).id(event.id).mediaType(MediaType.APPLICATION_JSON_TYPE)
            .data(String::class.java, ObjectMapper().writeValueAsString(data)).build()
    }

    fun onEvent(event: InMemoryEvent) = processPayload(event.payload)

    companion object {
        /** The members of an event written: its id, and of the entity it carries, what a list of them shows. */
        const val EVENT_FIELDS = "id,entityId,workItem(id,date,duration(minutes,presentation),text,author(login),type(name),issue(idReadable))"
    }
}
