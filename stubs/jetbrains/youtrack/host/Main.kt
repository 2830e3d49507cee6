// Stand-in for YouTrack's server: builds the Spring context, loads the data, runs the start-up hooks and serves HTTP on Jetty.
package jetbrains.youtrack.host

import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.core.security.RequestUser
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.eclipse.jetty.server.Server
import org.eclipse.jetty.server.ServerConnector
import org.eclipse.jetty.servlet.FilterHolder
import org.eclipse.jetty.servlet.ServletContextHandler
import org.eclipse.jetty.servlet.ServletHolder
import org.glassfish.jersey.servlet.ServletContainer
import org.springframework.context.annotation.AnnotationConfigApplicationContext
import webr.framework.url.UrlUtil
import java.util.Base64
import java.util.EnumSet
import javax.servlet.DispatcherType
import javax.servlet.Filter
import javax.servlet.FilterChain
import javax.servlet.FilterConfig
import javax.servlet.ServletRequest
import javax.servlet.ServletResponse
import javax.servlet.http.HttpServletRequest

/** A running host: its application context, the port it serves on, and how to stop it. */
class Host(val context: AnnotationConfigApplicationContext, val port: Int, private val server: Server) {
    fun join() = server.join()

    fun stop() {
        beansOf<AppLifecycleListener>(context).forEach { it.stop() }
        server.stop()
        context.close()
        if (ServiceLocator.context === context) ServiceLocator.context = null
    }
}

/** Starts the host on [port] (0: a free port). */
fun startHost(port: Int): Host {
    UserJobRunner.install()
    val context = AnnotationConfigApplicationContext()
    ServiceLocator.context = context
    try {
        context.scan("jetbrains.youtrack", "jetbrains.charisma", "jetbrains.exodus")
        context.refresh()


        runStartupHooks(context)

        val handler = ServletContextHandler(ServletContextHandler.NO_SESSIONS)
        handler.contextPath = "/"
        handler.addFilter(FilterHolder(RequestUserFilter()), "/*", EnumSet.of(DispatcherType.REQUEST))
        val oldRest = ServletHolder(ServletContainer(oldRestApplication(context)))
        oldRest.initOrder = 0
        handler.addServlet(oldRest, "/rest/*")
        val api = ServletHolder(ServletContainer(apiApplication(context)))
        api.initOrder = 0
        api.isAsyncSupported = true
        handler.addServlet(api, "/api/*")

        val server = Server(port)
        server.handler = handler
        server.start()
        val actualPort = (server.connectors.first() as ServerConnector).localPort
        UrlUtil.restRoot = "http://localhost:$actualPort/rest"
        return Host(context, actualPort, server)
    } catch (e: Exception) {
        context.close()
        throw e
    }
}

/** Names the request's user by its HTTP Basic login (the password is not checked); no login means the guest. */
class RequestUserFilter : Filter {
    override fun init(filterConfig: FilterConfig?) {}

    override fun destroy() {}

    override fun doFilter(request: ServletRequest, response: ServletResponse, chain: FilterChain) {
        RequestUser.login = basicLogin((request as HttpServletRequest).getHeader("Authorization"))
        try {
            chain.doFilter(request, response)
        } finally {
            RequestUser.login = null
        }
    }

    private fun basicLogin(header: String?): String? {
        // Any header other than Basic, such as a Bearer token, leaves the request to the guest
        // here, unlike YouTrack, which authenticates permanent tokens sent as Bearer.
        if (header == null || !header.startsWith("Basic ", ignoreCase = true)) return null
        val decoded = try {
            String(Base64.getDecoder().decode(header.substring(6).trim()), Charsets.UTF_8)
        } catch (e: IllegalArgumentException) {
            return null
        }
        return decoded.substringBefore(':').takeIf { it.isNotEmpty() }
    }
}

fun main() {
    val port = (System.getProperty("port") ?: System.getenv("PORT"))?.toInt() ?: 8080
    val host = startHost(port)
    Runtime.getRuntime().addShutdownHook(Thread { host.stop() })
    println("YouTrack stand-in host with the time-tracking plugin: http://localhost:${host.port}")
    host.join()
}
