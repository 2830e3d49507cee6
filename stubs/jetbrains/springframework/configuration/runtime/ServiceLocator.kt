// Stand-in for the service locator under its older package name: the same object as jetbrains.youtrack.spring.runtime.ServiceLocator.
package jetbrains.springframework.configuration.runtime

typealias ServiceLocator = jetbrains.youtrack.spring.runtime.ServiceLocator
