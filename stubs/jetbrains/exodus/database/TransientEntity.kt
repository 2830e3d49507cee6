// Stand-in for Xodus-DNQ's transient entity: an entity with the changes of the current transaction.
package jetbrains.exodus.database

import jetbrains.exodus.entitystore.Entity

interface TransientEntity : Entity {
    val isNew: Boolean
    val isRemoved: Boolean
    fun hasChanges(): Boolean
    fun hasChanges(property: String): Boolean
    val store: TransientEntityStore get() = jetbrains.youtrack.gaprest.transientEntityStore
}
