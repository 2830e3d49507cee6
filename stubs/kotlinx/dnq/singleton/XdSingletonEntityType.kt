// Stand-in for Xodus-DNQ's singleton entity types: one entity, made and initialised on first use.
package kotlinx.dnq.singleton

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType

abstract class XdSingletonEntityType<T : XdEntity>(entityType: String, storeContainer: Any? = null) : XdEntityType<T>(entityType) {
    abstract fun initSingleton(entity: T)

    fun get(): T = all().entities().firstOrNull()?.let { wrap(it) } ?: new { initSingleton(this) }
}
