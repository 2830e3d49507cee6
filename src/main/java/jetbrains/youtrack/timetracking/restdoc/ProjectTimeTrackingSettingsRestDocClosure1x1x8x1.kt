/*
 * A constant supplier that returns true on every call and reads no state.
 */
package jetbrains.youtrack.timetracking.restdoc

internal object ProjectTimeTrackingSettingsRestDocClosure1x1x8x1 : () -> Boolean {
  override fun invoke() = true
}
