/*
 * Takes no arguments and returns true on every call, unconditionally.
 */
package jetbrains.youtrack.timetracking.restdoc

internal object PeriodFieldRestDocClosure1x3x7x1 : () -> Boolean {
    override fun invoke(): Boolean = true
}
