// Stand-in for YouTrack's usage statistics: the features' state providers, and the reporter that, instead of sending
// them to the maker's statistics service, writes each feature's values to the host's log at start and at stop.
package jetbrains.charisma.statistics

import jetbrains.youtrack.api.application.AppLifecycleListener
import mu.KotlinLogging
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/** The state of one feature: named counts. */
interface StateProvider {
    val featureName: String
    val intParams: Map<String, Int>
}

/** Writes every [StateProvider]'s feature and values to the host's log once the host has started (see StartupHooks.kt) and at stop. */
@Component
class StatisticsReporter : AppLifecycleListener {
    private val logger = KotlinLogging.logger("statistics")

    @Autowired(required = false)
    private var providers: List<StateProvider> = emptyList()

    override fun stop() = report("stop")

    fun report(moment: String) = providers.forEach {
        logger.info { "Usage statistics at $moment: ${it.featureName} ${it.intParams}" }
    }
}
