/*
 * Keeps the mentions recorded on a work item's issue in step with the work item's description
 * text. On creation the mentions are always recomputed. On update they are recomputed only when
 * one of the text properties changed. Both paths pass the current text values, together with the
 * owning issue, to the shared mention updater.
 */
package jetbrains.youtrack.timetracking.persistence.listeners

import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.persistent.mention.AbstractMentionsListener
import jetbrains.youtrack.persistent.mention.XdTextPropertyWrapper
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import kotlinx.dnq.util.getDBName
import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.util.reattach
import org.springframework.stereotype.Component

@Component
class WorkItemMentionsListener : SelfRegisteredXdListener<XdIssueWorkItem>() {

    override fun addedSyncBeforeConstraints(added: XdIssueWorkItem) {
        AbstractMentionsListener.updateMentioned(added, added.issue, textProperties.map { property ->
            property.get(added)
        })
    }

    override fun updatedSyncBeforeConstraints(old: XdIssueWorkItem, current: XdIssueWorkItem) {
        // mentions are refreshed only when one of the text properties has changed
        val haveChangesInMentions = textProperties.any { property ->
            old.reattach().hasChanges(property.dbName)
        }
        if (haveChangesInMentions) {
            AbstractMentionsListener.updateMentioned(current, current.issue, textProperties.map { property ->
                property.get(current)
            })
        }
    }

    /**
     * The getter builds a new wrapper list on each access. Description is currently the only text
     * property.
     */
    private val textProperties
        get() = listOf(XdTextPropertyWrapper(
                XdIssueWorkItem::description,
                XdIssueWorkItem::description.getDBName()))

}
