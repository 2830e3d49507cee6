// Stand-in for YouTrack's application life cycle API: life-cycle listeners, their start states, and the rule engine switch.
package jetbrains.youtrack.api.application

import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.springframework.stereotype.Component

/** A bean that takes part in the application's start and stop; see [OnApplicationState]. */
interface AppLifecycleListener {
    fun start() {}

    fun stop() {}
}

/** The states the host passes through at start, in this order. */
enum class ApplicationState {
    APP_LIFECYCLE_START,
    BACKUP_AND_TEXT_INDEX_INITIALIZED
}

/** Marks a method of an [AppLifecycleListener] that the host runs, in one transaction, when it reaches [value]. */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class OnApplicationState(val value: ApplicationState)

/** With [OnApplicationState]: run only on the first start of the database. */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class FirstStartOnly

/** An on/off switch held per thread, turned on for a block by [runWith]. */
class ThreadSwitch {
    private val depth = ThreadLocal.withInitial { 0 }

    val isOn: Boolean get() = depth.get() > 0

    fun <T> on(block: () -> T): T {
        turnOn()
        try {
            return block()
        } finally {
            turnOff()
        }
    }

    /** On until the matching [turnOff]. */
    fun turnOn() = depth.set(depth.get() + 1)

    fun turnOff() = depth.set(depth.get() - 1)
}

/** Runs [block] with every one of [switches] on in this thread. */
fun <T> runWith(vararg switches: ThreadSwitch, block: () -> T): T =
    switches.foldRight(block) { switch, inner -> { switch.on(inner) } }()

/** On while workflow rules must not run (e.g. while stored values are rescaled). */
val ruleEngineDisabled = ThreadSwitch()

/** The workflow rule engine. The engine itself is not rebuilt; it only tells whether rules are off in this thread. */
@Component("ruleEngine")
class RuleEngine {
    val isDisabled: Boolean get() = ruleEngineDisabled.isOn
}

val ruleEngine: RuleEngine get() = ServiceLocator.getBean("ruleEngine") as RuleEngine
