// Stand-in for YouTrack's event-source bus: a subscription request gets a ticket; opening the stream for the ticket
// (GET /api/eventSourceBus?ticket=, jetbrains/youtrack/host/EventSourceRoute.kt) runs the subscription's start as its owner.
package jetbrains.youtrack.eventSource

import jetbrains.exodus.database.TransientEntity
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.principalManager
import jetbrains.youtrack.core.transactional
import mu.KotlinLogging
import org.glassfish.jersey.media.sse.EventOutput
import org.glassfish.jersey.media.sse.OutboundEvent
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.dnq.toXd

val liveUpdateLog = KotlinLogging.logger("jetbrains.youtrack.liveUpdate")

/** An open stream of [owner]'s subscription. */
class EventOutputContainer(val owner: TransientEntity, private val output: EventOutput) {
    val isClosed: Boolean get() = output.isClosed

    fun write(event: OutboundEvent) = output.write(event)

    fun close() = output.close()
}

/** A subscription request; its answer carries the [ticket] to open the stream with. */
open class SseSubscription(open val ticket: String? = null) : Entity()

/** The tickets given and not yet opened, each with its owner and what opening its stream starts. */
object eventSourceBus {
    private class Ticket(val owner: TransientEntity, val start: (EventOutputContainer, String) -> Unit)

    private val tickets = ConcurrentHashMap<String, Ticket>()

    /** A ticket of the logged-in user; [start] runs, as him, with the stream when it is opened. */
    fun createTicket(start: (EventOutputContainer, String) -> Unit): String {
        val id = UUID.randomUUID().toString()
        tickets[id] = Ticket(loggedInUser.entity as TransientEntity, start)
        return id
    }

    /** Opens the stream of [ticketId] (once); null if no such ticket was given. */
    fun open(ticketId: String): EventOutput? {
        val ticket = tickets.remove(ticketId) ?: return null
        val output = EventOutput()
        transactional {
            principalManager.setTemporaryServerPrincipal(ticket.owner.toXd<XdUser>())
            try {
                ticket.start(EventOutputContainer(ticket.owner, output), ticketId)
            } finally {
                principalManager.unsetTemporaryServerPrincipal()
            }
        }
        return output
    }

    /** Forgets the tickets not opened (at stop). */
    fun clear() = tickets.clear()
}
