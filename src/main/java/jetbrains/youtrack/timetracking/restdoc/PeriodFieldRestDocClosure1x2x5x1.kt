/*
 * Takes no arguments and always yields true on every call.
 */
package jetbrains.youtrack.timetracking.restdoc

internal object PeriodFieldRestDocClosure1x2x5x1: () -> Boolean {
    override fun invoke(): Boolean = true
}
