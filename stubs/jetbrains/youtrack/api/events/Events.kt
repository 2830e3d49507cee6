// Stand-in for YouTrack's issue event types and the switch that turns issue event listeners off.
package jetbrains.youtrack.api.events

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.application.ThreadSwitch
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEnumEntity
import kotlinx.dnq.XdEnumEntityType

class XdEventType(entity: Entity) : XdEnumEntity(entity) {
    companion object : XdEnumEntityType<XdEventType>("EventType", TransientStoreContainer) {
        val MODIFY_PROPERTY by enumField {}
        val ADD by enumField {}
        val REMOVE by enumField {}
    }
}

/** While on, the host's issue event listeners are skipped (see jetbrains.youtrack.api.application.runWith). */
val eventIssueListenerDisabled = ThreadSwitch()
