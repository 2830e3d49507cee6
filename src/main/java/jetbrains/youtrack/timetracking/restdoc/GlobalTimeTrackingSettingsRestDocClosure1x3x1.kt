/*
 * Fills the documentation builder with an intro paragraph, then a "Related Resources" chapter
 * holding a second paragraph and a two-item list linking to the global and per-project work item
 * type pages. Both paragraph texts come from the closure objects passed to p.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.chapter
import jetbrains.youtrack.gaprest.doc.model.li
import jetbrains.youtrack.gaprest.doc.model.list
import jetbrains.youtrack.gaprest.doc.model.p

internal object GlobalTimeTrackingSettingsRestDocClosure1x3x1 : (GapDocStringBuilder) -> Unit {
    override operator fun invoke(doc: GapDocStringBuilder) {
        // run makes the builder the receiver, so p, chapter and list append to it in call order.
        doc.run {
            p(GlobalTimeTrackingSettingsRestDocClosure1x3x1x1)
            chapter(title = "Related Resources") {
                p(GlobalTimeTrackingSettingsRestDocClosure1x3x1x2x1)
                list {
                    li {
                        """<a href="resource-api-admin-timeTrackingSettings-workItemTypes.xml">Work Item Types</a>"""
                    }
                    li {
                        """<a href="resource-api-admin-projects-projectID-timeTrackingSettings-workItemTypes.xml">Work Item Types in a Project</a>"""
                    }
                }
            }
        }
    }
}
