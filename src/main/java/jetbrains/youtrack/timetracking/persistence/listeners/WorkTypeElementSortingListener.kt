/*
 * Keeps the ordinals of work item types in step with the chosen sorting whenever a type is created
 * or edited. When a sorting property is set, both paths re-run it over all types through the apply
 * extension. Without one, a new type is placed after the highest ordinal.
 */
package jetbrains.youtrack.timetracking.persistence.listeners

import com.jetbrains.teamsys.dnq.database.EntityOperations

import jetbrains.exodus.database.TransientEntity
import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType
import jetbrains.youtrack.timetracking.persistence.XdWorkTypeSorting

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.util.getDBName

import org.springframework.stereotype.Component

@Component
class  WorkTypeElementSortingListener : SelfRegisteredXdListener<XdWorkItemType>() {

    override fun addedSync(added: XdWorkItemType) {
        val sorting = XdWorkTypeSorting.get().property
        // Example: existing ordinals 0, 1 and 4 give the new type 5, and an empty query falls back
        // to 0, which gives 1.
        if (sorting == null) {
            // Without a sorting property a new type goes after all existing ones
            added.ordinal = (XdWorkItemType.all().asSequence().map { it.ordinal }.maxOrNull() ?: 0) + 1
        } else {
            sorting.apply()
        }
    }

    override fun updatedSync(old: XdWorkItemType, current: XdWorkItemType) {
        // A change of the ordinal alone must not trigger re-sorting
        if (EntityOperations.hasChangesExcepting(old.entity as TransientEntity, XdWorkItemType::ordinal.getDBName())) {
            (XdWorkTypeSorting.get().property ?: return).apply()
        }
    }
}
