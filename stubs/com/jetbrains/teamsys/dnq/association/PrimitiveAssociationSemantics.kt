// Stand-in for Xodus-DNQ's primitive property access by name, with the value at the last flush.
package com.jetbrains.teamsys.dnq.association

import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.MemEntity
import jetbrains.youtrack.core.MemoryStore

object PrimitiveAssociationSemantics {
    fun set(entity: Entity, name: String, value: Comparable<*>?) {
        if (value == null) entity.deleteProperty(name) else entity.setProperty(name, value)
    }

    fun getOldValue(entity: TransientEntity, name: String, default: Any?): Any? =
        MemoryStore.oldValue(entity as MemEntity, name) ?: default
}
