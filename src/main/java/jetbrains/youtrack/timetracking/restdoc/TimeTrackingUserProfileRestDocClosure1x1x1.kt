/*
 * Writes the time tracking user profile's description into the given doc builder: an intro
 * paragraph, then a "Related Resources" chapter holding a paragraph and a one-item list.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.chapter
import jetbrains.youtrack.gaprest.doc.model.li
import jetbrains.youtrack.gaprest.doc.model.list
import jetbrains.youtrack.gaprest.doc.model.p

internal object TimeTrackingUserProfileRestDocClosure1x1x1 : (GapDocStringBuilder) -> Unit {
    override fun invoke(doc: GapDocStringBuilder) {
        doc.p { "Represents time tracking settings in the user's profile." }
        doc.chapter(title = "Related Resources") {
            p { "Below you can find the list of resources that let you work with this entity." }
            list {
                // The item is raw HTML whose href points at an .xml page, so the escaped quotes
                // must stay.
                li { "<a href=\"resource-api-users-userID-profiles-timetracking.xml\">Time Tracking User Profile</a>" }
            }
        }
    }
}
