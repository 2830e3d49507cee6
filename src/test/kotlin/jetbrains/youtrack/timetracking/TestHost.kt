package jetbrains.youtrack.timetracking

import jetbrains.youtrack.core.security.RequestUser
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.host.startHost
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.util.Base64

/** One stand-in host for all tests of the JVM, on a free port. */
object TestHost {
    /**
     * Port 0 lets the system pick a free port. The host starts on first use and then serves every
     * test in the JVM.
     */
    val host by lazy { startHost(0) }
    private val client = HttpClient.newHttpClient()

    class Answer(val status: Int, val body: String, val location: String?)

    fun call(method: String, path: String, user: String? = null, body: String? = null, accept: String = "application/json"): Answer {
        val request = HttpRequest.newBuilder(URI("http://localhost:${host.port}$path"))
            .method(method, body?.let { HttpRequest.BodyPublishers.ofString(it) } ?: HttpRequest.BodyPublishers.noBody())
            .header("Accept", accept)
            .header("Content-Type", "application/json")
        // Basic auth with an empty password, so only "login:" is encoded. With no user, no
        // Authorization header is sent.
        user?.let { request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString("$it:".toByteArray())) }
        val response = client.send(request.build(), HttpResponse.BodyHandlers.ofString())
        // location is null when the answer has no Location header.
        return Answer(response.statusCode(), response.body(), response.headers().firstValue("Location").orElse(null))
    }

    /** The minutes of [issue]'s Spent time as jane reads them through /api; 0 for none. */
    fun spentTime(issue: String): Int = Regex("\"name\":\"Spent time\",\"value\":(null|\\{[^}]*\"minutes\":(\\d+))")
        .find(call("GET", "/api/issues/$issue?fields=customFields(name,value(minutes))", "jane").body)!!.groupValues[2].ifEmpty { "0" }.toInt()

    /** Runs [block] with the work item that [create] adds to the list [items], then deletes the item as root. */
    fun <T> withWorkItem(items: String, create: () -> String, block: (String) -> T): T {
        val item = create()
        try {
            return block(item)
        } finally {
            // Deleted as root in finally, so the item goes even when block throws. The DELETE's
            // status is not checked.
            call("DELETE", "$items/$item", "root")
        }
    }

    /** Runs [block] in a transaction as [login], as the host runs a request. */
    fun <T> asUser(login: String?, block: () -> T): T {
        // Reading host starts it if needed, so asUser works before any call.
        host
        RequestUser.login = login
        try {
            return transactional(block)
        } finally {
            // Cleared even when block throws, so a later block never runs as the previous user.
            RequestUser.login = null
        }
    }
}
