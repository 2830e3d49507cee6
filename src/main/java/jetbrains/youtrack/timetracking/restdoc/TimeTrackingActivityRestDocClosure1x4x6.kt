/*
 * Reads the presentation of a DurationValue and returns it unchanged as a nullable untyped value.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.periodField.DurationValue

internal object TimeTrackingActivityRestDocClosure1x4x6 : Function1<DurationValue, Any?> {
    override fun invoke(it: DurationValue): Any? = it.presentation
}
