// Stand-in for YouTrack's REST helpers: internal visibility and a root resource of one stored entity.
package jetbrains.youtrack.gaprest

import jetbrains.exodus.database.TransientEntity
import jetbrains.gap.resource.components.impl.SingletonRootEntityResource
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import kotlin.reflect.KClass

annotation class RestInternal

/** A resource of the one stored entity that [getValue] gives, as a REST entity of [type]. */
abstract class YouTrackSingletonResource<T : DatabaseEntity>(private val type: KClass<T>) : SingletonRootEntityResource<T> {
    abstract fun getValue(): TransientEntity

    override fun doGet(): T = XodusDatabase.wrap(type, getValue())

    override fun getBaseType() = type
}
