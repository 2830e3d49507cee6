// Stand-in for YouTrack's issue history events: a changed member and its new and old values.
package jetbrains.youtrack.event.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdStringProp

class XdAbstractEvent(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdAbstractEvent>("Event", TransientStoreContainer)

    var memberName by xdStringProp()
    var type by xdLink0_1(XdEventType)

    val propertyDirect: Any? get() = entity.getProperty("added")

    fun setPropertyChange(added: Comparable<*>?, removed: Comparable<*>?) {
        if (added == null) entity.deleteProperty("added") else entity.setProperty("added", added)
        if (removed == null) entity.deleteProperty("removed") else entity.setProperty("removed", removed)
    }
}
