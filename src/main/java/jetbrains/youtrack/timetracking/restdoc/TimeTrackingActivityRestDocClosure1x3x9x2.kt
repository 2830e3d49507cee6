/*
 * Takes no arguments and always answers true, since it reads no state.
 */
package jetbrains.youtrack.timetracking.restdoc

internal object TimeTrackingActivityRestDocClosure1x3x9x2 : Function0<Boolean> {
    override fun invoke(): Boolean = true
}
