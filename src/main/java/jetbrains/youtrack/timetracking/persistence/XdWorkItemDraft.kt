/*
 * Keeps one unsaved work item per issue and user and converts it into a real issue work item.
 * report copies the draft's fields and attribute values onto a new item, then deletes the draft.
 */
package jetbrains.youtrack.timetracking.persistence

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.annotations.ApiJsIgnore
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.loggedInUser

import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull

@ApiJsIgnore
class XdWorkItemDraft(entity: Entity) : XdBaseWorkItem(entity) {
    companion object : XdNaturalEntityType<XdWorkItemDraft>("DraftWorkItem", TransientStoreContainer) {
        fun forIssue(issue: XdIssue): XdWorkItemDraft? {
            // Filters on both issue and creator, so users only find their own draft; returns null
            // when none exists.
            return XdWorkItemDraft.filter { it.issue eq issue and (it.creator eq loggedInUser) }.firstOrNull()
        }
    }

    fun report(): XdIssueWorkItem {
        val workItem = XdIssueWorkItem.new(this.issue, this.author, System.currentTimeMillis(), null)
        workItem.description = this.description
        workItem.usesMarkdown = this.usesMarkdown
        workItem.type = this.type
        // copy the project's work item attribute values from the draft
        for (timeCustomField in workItem.issue.project.timeTrackingSettings.attributes.asSequence()) {
            // Each attribute value is read from the draft through the field's prototype and
            // written onto the new item.
            timeCustomField.setValue(workItem, timeCustomField.prototype.getValue(this))
        }

        // The draft is deleted only after all of its values have been copied above.
        this.delete()

        return workItem
    }
}
