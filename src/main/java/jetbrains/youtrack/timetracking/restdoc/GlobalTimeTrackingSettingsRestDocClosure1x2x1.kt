/*
 * Fills the given builder with this resource's documentation: an intro paragraph, then a "Related
 * Resources" chapter holding a paragraph and a one-item list, each text produced by a separate
 * object.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.chapter
import jetbrains.youtrack.gaprest.doc.model.li
import jetbrains.youtrack.gaprest.doc.model.list
import jetbrains.youtrack.gaprest.doc.model.p

internal object GlobalTimeTrackingSettingsRestDocClosure1x2x1 : (GapDocStringBuilder) -> Unit {
    override fun invoke(builder: GapDocStringBuilder) {
        builder.p(GlobalTimeTrackingSettingsRestDocClosure1x2x1x1)
        // Call order sets output order, so the intro precedes this chapter.
        builder.chapter(title = "Related Resources") {
            p(GlobalTimeTrackingSettingsRestDocClosure1x2x1x2x1)
            list {
                li(GlobalTimeTrackingSettingsRestDocClosure1x2x1x2x2x1)
            }
        }
    }
}
