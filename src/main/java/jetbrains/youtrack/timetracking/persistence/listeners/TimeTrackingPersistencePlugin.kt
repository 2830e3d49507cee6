/*
 * Once the service locator finishes initialising, registers each injected DynamicLink0_1 bean
 * against the DNQ model metadata; if none are injected, nothing is registered.
 */
package jetbrains.youtrack.timetracking.persistence.listeners

import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.springframework.configuration.runtime.ServiceLocatorAdapter
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.api.persistence.DynamicLink0_1
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("timeTrackingDynamicLinksPlugin")
@LocalScoped
open class TimeTrackingPersistencePlugin : ServiceLocatorAdapter() {
    /**
     * Not required, so startup succeeds when no link beans exist.
     */
    @Autowired(required = false)
    var links: List<DynamicLink0_1> = emptyList()

    override fun getDependeeNames(): List<String> = emptyList()

    override fun onAfterInit() {
        links.forEach { link -> link.register(DnqUtils.getModelMetaData()) }
    }
}
