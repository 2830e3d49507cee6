@file:JvmName("LocalizationKt")

package jetbrains.youtrack.timetracking

import jetbrains.youtrack.core.l10n.localizer

fun getW() = localizer.localizedMsg("TimeTracking.w")

fun getD() = localizer.localizedMsg("TimeTracking.d")

fun getH() = localizer.localizedMsg("TimeTracking.h")

fun getM() = localizer.localizedMsg("TimeTracking.m")

private const val OPTIONAL_SPACES = "(\\s*)?"

fun getLocalizedPeriodFieldPattern(): String {
    return "((\\d+" + getW() + "\\s*)?" + OPTIONAL_SPACES +
            "(\\d+" + getD() + "\\s*)?" + OPTIONAL_SPACES +
            "(\\d+" + getH() + "\\s*)?" + OPTIONAL_SPACES +
            "(\\d+" + getM() + "\\s*)?" + "|\\d+)"
}
