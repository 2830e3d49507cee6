/*
 * Builds the regular expression for period input from unit letters fetched from the localizer on
 * each access.
 */
@file:JvmName("LocalizationKt")

package jetbrains.youtrack.timetracking

import jetbrains.youtrack.core.l10n.localizer

val w get() = localizer.localizedMsg("TimeTracking.w")

val d get() = localizer.localizedMsg("TimeTracking.d")

val h get() = localizer.localizedMsg("TimeTracking.h")

val m get() = localizer.localizedMsg("TimeTracking.m")

private const val OPTIONAL_SPACES = "(\\s*)?"

/**
 * Matches input such as 1w 2d 3h 30m, where each part is optional but must keep that order, or a
 * bare number such as 90.
 */
fun getLocalizedPeriodFieldPattern(): String {
    return "((\\d+" + w + "\\s*)?" + OPTIONAL_SPACES +
            "(\\d+" + d + "\\s*)?" + OPTIONAL_SPACES +
            "(\\d+" + h + "\\s*)?" + OPTIONAL_SPACES +
            "(\\d+" + m + "\\s*)?" + "|\\d+)"
}
