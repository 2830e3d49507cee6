/*
 * Returns the related-resources intro sentence, worded the same as the paragraph inside the
 * settings chapter.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

val GlobalTimeTrackingSettingsRestDocClosure1x2x1x2x1: GapDocStringBuilder.() -> Any = {
    "Below you can find the list of resources that let you work with this entity."
}
