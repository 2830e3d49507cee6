/*
 * Describes one REST method by passing its permissions, description and sample builders to the
 * method reference.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class GlobalTimeTrackingSettingsRestDocClosure1x4x2(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        method.permissions(GlobalTimeTrackingSettingsRestDocClosure1x4x2x1)
        method.doc(GlobalTimeTrackingSettingsRestDocClosure1x4x2x2)
        // Only the sample step is built with the container; the other two are shared singleton
        // objects.
        method.sample(GlobalTimeTrackingSettingsRestDocClosure1x4x2x3(container))
    }
}
