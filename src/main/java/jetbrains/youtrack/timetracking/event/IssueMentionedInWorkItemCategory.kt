/*
 * Defines the event category for issues mentioned in work items. It names the mentionedInWorkItems
 * issue link by its database name, so the base class can match changes to that link.
 */
package jetbrains.youtrack.timetracking.event

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.category.issue.AbstractIssueMentionedCategory
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.timetracking.persistence.mentionedInWorkItems

import kotlinx.dnq.util.getDBName

import org.springframework.stereotype.Component

@Component
@RestInternal
open class IssueMentionedInWorkItemCategory : AbstractIssueMentionedCategory() {
    /**
     * Takes the name from the property reference, so renaming the link in the database keeps this
     * in step.
     */
    override fun getAcceptedMemberName(): String =
            XdIssue::mentionedInWorkItems.getDBName()
}
