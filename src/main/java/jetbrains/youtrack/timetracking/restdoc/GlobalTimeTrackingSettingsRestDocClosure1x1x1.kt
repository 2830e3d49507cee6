/*
 * Builds a documentation fragment with a GapDocStringBuilder receiver: first an introductory
 * paragraph, then a "Related Resources" chapter holding a paragraph and a one-item list that links
 * to the global time tracking settings page.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.chapter
import jetbrains.youtrack.gaprest.doc.model.li
import jetbrains.youtrack.gaprest.doc.model.list
import jetbrains.youtrack.gaprest.doc.model.p

val GlobalTimeTrackingSettingsRestDocClosure1x1x1: GapDocStringBuilder.() -> Unit = {
    p {
        "Represents time tracking settings of your server."
    }
    chapter(title = "Related Resources") {
        p {
            "Below you can find the list of resources that let you work with this entity."
        }
        list {
            // The single list item's text is raw HTML anchor markup.
            li {
                """<a href="resource-api-admin-timeTrackingSettings.xml">Global Time Tracking Settings</a>"""
            }
        }
    }
}
