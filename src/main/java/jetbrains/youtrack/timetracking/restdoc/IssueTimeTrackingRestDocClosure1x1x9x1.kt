/*
 * A no-argument function that always returns true, whatever the state.
 */
package jetbrains.youtrack.timetracking.restdoc

object IssueTimeTrackingRestDocClosure1x1x9x1 : () -> Boolean {
  override fun invoke() = true
}
