// Stand-in for the service locator under its older package name (the same object as jetbrains.youtrack.spring.runtime.ServiceLocator) and its after-init adapter.
package jetbrains.springframework.configuration.runtime

typealias ServiceLocator = jetbrains.youtrack.spring.runtime.ServiceLocator

/** A bean told when every bean is ready; [getDependeeNames] names the beans it waits for. */
abstract class ServiceLocatorAdapter : jetbrains.youtrack.spring.runtime.ServiceLocatorListener {
    open fun getDependeeNames(): List<String> = emptyList()
}
