// Stand-in for Xodus-DNQ's start of the model plugins: their extension links registered with the store's model.
package jetbrains.youtrack.host

import jetbrains.youtrack.spring.runtime.ServiceLocatorListener
import kotlinx.dnq.XdModelPlugin
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component
import kotlin.reflect.jvm.javaGetter

/** Registers the model plugins' extension links with the store's model at start: their delegates are made and register themselves. */
@Component
class XdModelPlugins : ServiceLocatorListener {
    @Autowired(required = false)
    var plugins: List<XdModelPlugin> = emptyList()

    override fun onAfterInit() {
        plugins.flatMap { it.getTypeExtensions() }.mapNotNull { it.javaGetter?.declaringClass }.distinct()
            .forEach { Class.forName(it.name, true, it.classLoader) }
    }
}
