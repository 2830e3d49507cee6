// Stand-in for YouTrack's start-up sequence: the service locator, after-init listeners and application life-cycle states.
package jetbrains.youtrack.host

import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.statistics.StatisticsReporter
import jetbrains.youtrack.refactoring.applyRefactorings
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.api.application.ApplicationState
import jetbrains.youtrack.api.application.FirstStartOnly
import jetbrains.youtrack.api.application.OnApplicationState
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.spring.runtime.ServiceLocatorListener
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.xdBooleanProp
import org.springframework.context.ApplicationContext
import org.springframework.core.annotation.AnnotationAwareOrderComparator
import org.springframework.util.ClassUtils
import java.lang.reflect.InvocationTargetException

/** The host's own record in the database: whether the host has already started on it. The data may set it. */
class XdHostState(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdHostState>("HostState")

    var started by xdBooleanProp()
}

/** Runs the host's start-up hooks in the host's order. */
fun runStartupHooks(context: ApplicationContext) {
    // (a) the service locator reads this context
    ServiceLocator.context = context
    // (b) every bean is ready
    beansOf<ServiceLocatorListener>(context).forEach { it.onAfterInit() }
    // the host's database, loaded as the plugin's listeners look on (Data.kt), and the path parameter transformers
    loadData()
    transactional { kotlinx.dnq.singleton.XdSingletonEntityType.initAll("jetbrains.youtrack") }
    registerTransformers()
    // the field types' search prefix trees
    CustomFieldType.all.forEach { it.install() }
    installPrefixTrees(context)
    // the data migrations this database has not had yet
    applyRefactorings(context)
    // (c) application life-cycle states, in order; first-start-only methods only on a database the host has not started on
    val firstStart = transactional { XdHostState.all().asSequence().none { it.started } }
    val listeners = beansOf<AppLifecycleListener>(context)
    listeners.forEach { it.start() }
    ApplicationState.values().forEach { state ->
        listeners.forEach { listener ->
            ClassUtils.getUserClass(listener).methods
                .filter { it.getAnnotation(OnApplicationState::class.java)?.value == state }
                .filter { firstStart || !it.isAnnotationPresent(FirstStartOnly::class.java) }
                .sortedBy { it.name }
                .forEach { method ->
                    transactional {
                        try {
                            method.invoke(listener)
                        } catch (e: InvocationTargetException) {
                            throw e.targetException
                        }
                    }
                }
        }
    }
    transactional { (XdHostState.all().firstOrNull() ?: XdHostState.new()).started = true }
    beansOf<StatisticsReporter>(context).forEach { it.report("start") }
}

internal inline fun <reified T : Any> beansOf(context: ApplicationContext): List<T> =
    context.getBeansOfType(T::class.java).values.sortedWith(AnnotationAwareOrderComparator.INSTANCE)
