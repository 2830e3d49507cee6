/*
 * Returns the given period format's id unchanged, typed as a nullable string, so a format without
 * an id yields null.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.PeriodFieldFormat

public object TimeTrackingUserProfileRestDocClosure1x4x2 : ( (PeriodFieldFormat) -> String?) {
    public override fun invoke(format: PeriodFieldFormat): String? {
        return format.id
    }
}
