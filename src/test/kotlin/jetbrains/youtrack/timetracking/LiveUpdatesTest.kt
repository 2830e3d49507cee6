/*
 * Tests the server-sent stream of work item events: a subscription ticket is taken from the API, a
 * raw HTTP client opens the event bus with it, and `withStream` then adds, changes and deletes a
 * work item. The stream's lines are read only after the listener container is closed, which ends
 * the stream so collecting its lines can finish; the stream must therefore be opened before
 * `withStream` makes any change. Only "event:" and "id:" lines are compared.
 */
package jetbrains.youtrack.timetracking

import jetbrains.youtrack.gaprest.transientEntityStore
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.timetracking.TestHost.call
import jetbrains.youtrack.timetracking.liveupdate.WorkItemsListenerContainer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.util.stream.Collectors

class LiveUpdatesTest {
    private val items = "/api/issues/DEMO-2/timeTracking/workItems"

    private fun id(json: String) = Regex("\"id\":\"([^\"]+)\"").find(json)!!.groupValues[1]

    /**
     * Subscribes with the given filter JSON, empty by default, and returns the ticket.
     */
    private fun ticket(user: String, filter: String = "{}") =
        Regex("\"ticket\":\"([^\"]+)\"").find(call("POST", "/api/workItemsSubscription?fields=ticket", user, """{"filterData":$filter}""").body)!!.groupValues[1]

    /** Opens the stream of [ticket]; the answer gives its lines once the subscriptions are closed, as the host closes them at stop. */
    private fun stream(ticket: String): () -> List<String> {
        // Connects to the real port directly instead of TestHost.call because the body is read as
        // a stream.
        val request = HttpRequest.newBuilder(URI("http://localhost:${TestHost.host.port}/api/eventSourceBus?ticket=$ticket")).build()
        // Returns once the headers arrive; the lines are read lazily from the open body.
        val answer = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofLines())
        assertEquals(200, answer.statusCode())
        return { answer.body().filter { it.startsWith("event:") || it.startsWith("id:") }.collect(Collectors.toList()) }
    }

    /** Runs [block] with jane's new 30-minute item on DEMO-2, deletes it, closes the subscriptions and answers the stream's lines. */
    private fun withStream(stream: () -> List<String>, block: (String) -> Unit = {}): Pair<String, List<String>> {
        // A 30-minute item by jane on DEMO-2, with no type given.
        val item = id(call("POST", "$items?fields=id", "jane", """{"duration":{"minutes":30},"date":1796601600000,"text":"live"}""").body)
        block(item)
        // After the block's own changes, a duration change and a delete always follow.
        call("POST", "$items/$item", "jane", """{"duration":{"minutes":45}}""")
        assertEquals(200, call("DELETE", "$items/$item", "jane").status)
        (ServiceLocator.getBean("workItemsListenerContainer") as WorkItemsListenerContainer).close(transientEntityStore)
        return item to stream()
    }

    /**
     * Each name is paired with the item id, e.g. names a and b give "event: a", "id: item",
     * "event: b", "id: item".
     */
    private fun events(item: String, vararg names: String) = names.flatMap { listOf("event: $it", "id: $item") }

    @BeforeEach
    fun timeTrackingOn() {
        call("PUT", "/rest/admin/project/DEMO/timetracking", "root", """{"enabled":true}""")
    }

    @Test
    fun `a stream follows a work item as it is added, changed and deleted, and an unknown ticket is refused`() {
        val (item, lines) = withStream(stream(ticket("root")))
        // The addition and the change both arrive as workItemUpdate, the delete as workItemRemove.
        assertEquals(events(item, "workItemUpdate", "workItemUpdate", "workItemRemove"), lines)
        // An unknown ticket answers 404.
        assertEquals(404, call("GET", "/api/eventSourceBus?ticket=unknown", "root", accept = "text/event-stream").status)
    }

    @Test
    fun `jane's item reaches a filter for author bob only while bob is its author, then each change or removal removes it`() {
        val bob = stream(ticket("root", """{"authors":[{"login":"bob"}]}"""))
        val (item, lines) = withStream(bob) { item ->
            call("POST", "$items/$item", "root", """{"author":{"login":"bob"}}""")
            call("POST", "$items/$item", "root", """{"author":{"login":"jane"}}""")
        }
        // jane's addition sends nothing; the switch to bob sends one update, and the switch back,
        // the duration change and the delete each send a removal.
        assertEquals(events(item, "workItemUpdate", "workItemRemove", "workItemRemove", "workItemRemove"), lines)
    }

    @Test
    fun `a subscriber who may not read the work items gets none of their events, not even removals`() {
        // bob subscribes but may not read the work items, so his stream stays empty.
        val (_, lines) = withStream(stream(ticket("bob")))
        assertTrue(lines.isEmpty(), lines.toString())
    }
}
