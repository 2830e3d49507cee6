// Stand-in for YouTrack's live-update delivery: the stream of a ticket (GET /api/eventSourceBus?ticket=, text/event-stream
// with Jersey's SSE module), the committed events' payloads handed to the event consumers, pings, and the end at stop.
package jetbrains.youtrack.host

import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.event.persistent.EventConsumerListener
import jetbrains.youtrack.event.persistent.EventProducerImpl
import jetbrains.youtrack.event.persistent.InMemoryEvent
import jetbrains.youtrack.eventSource.eventSourceBus
import jetbrains.youtrack.eventSource.liveUpdateLog
import org.glassfish.jersey.media.sse.EventOutput
import org.glassfish.jersey.media.sse.SseFeature
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import javax.ws.rs.GET
import javax.ws.rs.NotFoundException
import javax.ws.rs.Path
import javax.ws.rs.Produces
import javax.ws.rs.QueryParam

/** The stream of a ticket; a ticket not given (or already opened) is refused. */
@Path("eventSourceBus")
class EventSourceResource {
    @GET
    @Produces(SseFeature.SERVER_SENT_EVENTS)
    fun stream(@QueryParam("ticket") ticket: String?): EventOutput =
        ticket?.let { eventSourceBus.open(it) } ?: throw NotFoundException("Unknown ticket")
}

/** Hands each committed transaction's payloads to the event consumers, and pings their subscriptions every [PING_SECONDS]. */
@Component
class LiveUpdates : AppLifecycleListener {
    @Autowired(required = false)
    var listeners: List<EventConsumerListener> = emptyList()

    private var pings: ScheduledExecutorService? = null

    private val consumer: (Any) -> Unit = { payload ->
        try {
            transactional { listeners.forEach { it.onEvent(InMemoryEvent(payload)) } }
        } catch (e: Exception) {
            liveUpdateLog.error(e) { "Live updates failed for $payload" }
        }
    }

    override fun start() {
        EventProducerImpl.consumers.addIfAbsent(consumer)
        pings = Executors.newSingleThreadScheduledExecutor { Thread(it, "live-update pings").apply { isDaemon = true } }.apply {
            scheduleWithFixedDelay({ ping() }, PING_SECONDS, PING_SECONDS, TimeUnit.SECONDS)
        }
    }

    private fun ping() = listeners.flatMap { it.getPingHandlers() }.forEach {
        try {
            it.handlePing()
        } catch (e: Exception) {
            liveUpdateLog.debug { "Ping failed: ${e.message}" }
        }
    }

    override fun stop() {
        EventProducerImpl.consumers.remove(consumer)
        pings?.shutdownNow()
        eventSourceBus.clear()
    }

    companion object {
        const val PING_SECONDS = 20L
    }
}
