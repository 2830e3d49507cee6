/*
 * Writes one documentation section into the given builder: an opening paragraph, then a "Related
 * Resources" chapter holding a paragraph and an item list, whose content comes from the objects
 * named alongside this one.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.chapter
import jetbrains.youtrack.gaprest.doc.model.list
import jetbrains.youtrack.gaprest.doc.model.p

object IssueTimeTrackingRestDocClosure1x3x1 : (GapDocStringBuilder) -> Unit {
    override fun invoke(doc: GapDocStringBuilder) {
        doc.p(IssueTimeTrackingRestDocClosure1x3x1x1)
        doc.chapter(title = "Related Resources") {
            p(IssueTimeTrackingRestDocClosure1x3x1x2x1)
            list(listItems = IssueTimeTrackingRestDocClosure1x3x1x2x2)
        }
    }
}
