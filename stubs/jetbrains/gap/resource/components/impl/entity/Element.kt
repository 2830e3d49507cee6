// Stand-in for YouTrack's REST resource of one element of a child collection.
package jetbrains.gap.resource.components.impl.entity

import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.resource.XodusChildEntitySequenceResource
import javax.ws.rs.ForbiddenException

open class ChildEntitySequenceElementResource<P : DatabaseEntity, E : DatabaseEntity>(
    val element: E,
    val resource: XodusChildEntitySequenceResource<P, E>,
    val meta: MetaData<P, Collection<E>>
) {
    open fun doGet(): E? = element

    open fun doSet(value: E?): E? {
        resource.assertUpdateAccess()
        if (!element.canUpdate()) throw ForbiddenException()
        value?.let { element.updateFrom(it) }
        return element
    }

    open fun doDelete(): E? {
        resource.assertUpdateAccess()
        if (!element.canUpdate()) throw ForbiddenException()
        resource.doDelete(element)
        return null
    }
}
