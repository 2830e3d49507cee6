/*
 * When a work item attribute value is removed, deletes each event whose "added" or "removed" link
 * points at that value's entity, running both queries in batches.
 */
package jetbrains.youtrack.timetracking.persistence.attributes

import jetbrains.exodus.query.LinkEqual
import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.refactoring.processInBatches
import kotlinx.dnq.query.query
import org.springframework.stereotype.Service

@Service
class AttributeValueListener : SelfRegisteredXdListener<XdWorkItemAttributeValue>() {
    override fun removedSync(removed: XdWorkItemAttributeValue) {
        XdAbstractEvent.query(LinkEqual("added", removed.entity)).processInBatches { it.delete() }
        XdAbstractEvent.query(LinkEqual("removed", removed.entity)).processInBatches { it.delete() }
    }
}
