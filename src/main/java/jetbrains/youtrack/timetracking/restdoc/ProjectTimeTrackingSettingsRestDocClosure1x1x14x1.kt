/*
 * A function with no arguments that always returns true.
 */
package jetbrains.youtrack.timetracking.restdoc

import kotlin.jvm.functions.Function0

internal object ProjectTimeTrackingSettingsRestDocClosure1x1x14x1 : Function0<Boolean> {
  override fun invoke(): Boolean = true
}
