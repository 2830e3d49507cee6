// Stand-in for Xodus-DNQ's singleton entity types: one entity, made and initialised at start or on first use.
package kotlinx.dnq.singleton

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider
import org.springframework.core.type.filter.AssignableTypeFilter

abstract class XdSingletonEntityType<T : XdEntity>(entityType: String, storeContainer: Any? = null) : XdEntityType<T>(entityType) {
    abstract fun initSingleton(entity: T)

    fun get(): T = all().entities().firstOrNull()?.let { wrap(it) } ?: new { initSingleton(this) }

    companion object {
        /** Makes the singleton of every singleton type under [packageName], as the store does when it starts. */
        fun initAll(packageName: String) {
            val scanner = ClassPathScanningCandidateComponentProvider(false)
            scanner.addIncludeFilter(AssignableTypeFilter(XdSingletonEntityType::class.java))
            scanner.findCandidateComponents(packageName).forEach {
                (Class.forName(it.beanClassName).kotlin.objectInstance as? XdSingletonEntityType<*>)?.get()
            }
        }
    }
}
