/*
 * Delegates to IssueTimeTracker::enabled, so reading this object reads that Boolean flag.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.IssueTimeTracker
import kotlin.reflect.KProperty1

object IssueTimeTrackingRestDocClosure1x1x8 : KProperty1<IssueTimeTracker, Boolean> by IssueTimeTracker::enabled
