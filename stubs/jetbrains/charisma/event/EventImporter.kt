// Stand-in for YouTrack's issue history at import: the importer that writes an item's "added" event with its own author and time,
// and the issue listener's switch to ignore the changes an import makes.
package jetbrains.charisma.event

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.api.events.eventIssueListenerDisabled
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import kotlinx.dnq.toXd
import org.springframework.stereotype.Component

@Component("eventImporter")
class EventImporter {
    /** Records in [issue]'s history that [author] added [target] at [timestamp]. */
    fun importAddEvent(issue: Entity, target: Entity, author: Entity, timestamp: Long) {
        XdAbstractEvent.new {
            this.issue = issue.toXd()
            this.target = target
            this.author = author.toXd()
            this.timestamp = timestamp
            type = XdEventType.ADD
        }
    }
}

/** The host's listener that records issue changes as events. */
interface IEventIssueListener {
    /** Changes made by the current thread are not recorded until [removeIgnoreThread]. */
    fun addIgnoreThread()

    fun removeIgnoreThread()
}

@Component("eventIssueListener")
class EventIssueListener : IEventIssueListener {
    override fun addIgnoreThread() = eventIssueListenerDisabled.turnOn()

    override fun removeIgnoreThread() = eventIssueListenerDisabled.turnOff()
}
