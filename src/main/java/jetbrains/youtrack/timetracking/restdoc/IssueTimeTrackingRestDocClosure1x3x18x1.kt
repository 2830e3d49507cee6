/*
 * Parameterless function that always returns true from invoke and holds no state.
 */
package jetbrains.youtrack.timetracking.restdoc

import kotlin.jvm.functions.Function0

object IssueTimeTrackingRestDocClosure1x3x18x1 : Function0<Boolean> {
    override fun invoke() = true
}
