/*
 * Tells the REST database layer how to map WorkItemType. It registers WorkItemType as the only
 * type under the base persistent class and wraps any entity given to wrap as that type.
 */
package jetbrains.youtrack.timetracking.gaprest

import com.jetbrains.teamsys.dnq.database.BasePersistentClassImpl
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.mapping.TypeMapping

public object WorkItemTypeMapping : TypeMapping {
    override val superType: Pair<Class<BasePersistentClassImpl>, Class<WorkItemType>>
        get() = Pair(BasePersistentClassImpl::class.java, WorkItemType::class.java)

    /**
     * Holds one entry, so the mapping covers a single concrete class.
     */
    override val allTypes: List<Class<WorkItemType>> = listOf(WorkItemType::class.java)

    override fun wrap(it: Entity): WorkItemType {
        return XodusDatabase.wrap(WorkItemType::class.java, it)
    }
}
