/*
 * Writes the entity text into a GapDocStringBuilder: first a one-line summary paragraph, then a
 * "Related Resources" chapter holding a paragraph and a one-item list.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.chapter
import jetbrains.youtrack.gaprest.doc.model.li
import jetbrains.youtrack.gaprest.doc.model.list
import jetbrains.youtrack.gaprest.doc.model.p

internal object IssueTimeTrackingRestDocClosure1x1x2 : (GapDocStringBuilder) -> Unit {
    override fun invoke(builder: GapDocStringBuilder) {
        builder.p { "Represents time tracking settings in the issue." }

        // Inside this block p and list are called on the block's receiver, not on builder
        // directly.
        builder.chapter(title = "Related Resources") {
            p { "Below you can find the list of resources that let you work with this entity." }
            list {
                li { "<a href=\"resource-api-issues-issueID-timeTracking.xml\">Issue Time Tracking</a>" }
            }
        }
    }
}
