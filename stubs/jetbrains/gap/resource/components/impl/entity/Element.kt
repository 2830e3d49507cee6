// Stand-in for YouTrack's REST resource of one element of a child collection.
package jetbrains.gap.resource.components.impl.entity

import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.resource.XodusChildEntitySequenceResource

open class ChildEntitySequenceElementResource<P : DatabaseEntity, E : DatabaseEntity>(
    val element: E,
    val resource: XodusChildEntitySequenceResource<P, E>,
    val meta: MetaData<P, Collection<E>>
) {
    open fun doGet(): E? = element

    open fun doSet(value: E?): E? {
        resource.assertUpdateAccess()
        value?.let { element.updateFrom(it) }
        return element
    }

    open fun doDelete(): E? {
        resource.assertUpdateAccess()
        resource.doDelete(element)
        return null
    }
}
