// Stand-in for Xodus-DNQ's entity operations: change tracking of an entity in the current transaction.
package com.jetbrains.teamsys.dnq.database

import jetbrains.exodus.database.TransientEntity
import jetbrains.youtrack.core.MemEntity
import jetbrains.youtrack.core.MemoryStore

object EntityOperations {
    /** Whether [entity] changed since the last flush in a property or link other than [names]. */
    fun hasChangesExcepting(entity: TransientEntity, vararg names: String): Boolean {
        val live = MemoryStore.byId(entity.getId().localId) ?: entity as MemEntity
        return (MemoryStore.changedNames(live) - names.toSet()).isNotEmpty()
    }
}
