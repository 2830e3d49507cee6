// Stand-in for YouTrack's Spring service locator: bean lookup by name or class, and the after-init hook.
package jetbrains.youtrack.spring.runtime

import org.springframework.context.ApplicationContext

object ServiceLocator {
    /** The host's application context; set by the host at start. */
    @Volatile
    var context: ApplicationContext? = null

    private fun context(): ApplicationContext =
        context ?: throw IllegalStateException("The host is not started: no application context")

    fun getBean(name: String): Any = context().getBean(name)

    fun <T> getBean(type: Class<T>): T = context().getBean(type)
}

/** A bean told when every bean of the application context is ready. */
interface ServiceLocatorListener {
    fun onAfterInit()
}
