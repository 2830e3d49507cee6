// Stand-in for YouTrack's issue history events: a changed member and its new and old values, or an added entity, by whom and when.
package jetbrains.youtrack.event.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdStringProp

class XdAbstractEvent(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdAbstractEvent>("Event", TransientStoreContainer)

    var memberName by xdStringProp()
    var type by xdLink0_1(XdEventType)
    var issue by xdLink0_1(XdIssue)
    var author by xdLink0_1(XdUser)
    var timestamp by xdLongProp()

    /** The entity the event added. */
    var target: Entity?
        get() = entity.getLink("target")
        set(value) {
            entity.setLink("target", value)
        }

    val propertyDirect: Any? get() = entity.getProperty("added")

    fun setPropertyChange(added: Comparable<*>?, removed: Comparable<*>?) {
        if (added == null) entity.deleteProperty("added") else entity.setProperty("added", added)
        if (removed == null) entity.deleteProperty("removed") else entity.setProperty("removed", removed)
    }
}
