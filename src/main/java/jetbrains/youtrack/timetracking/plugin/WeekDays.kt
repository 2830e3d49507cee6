/*
 * Weekdays in Sunday-first order with localized names.
 */
package jetbrains.youtrack.timetracking.plugin

import jetbrains.youtrack.core.l10n.localizer

enum class WeekDays {
    SUNDAY,
    MONDAY,
    TUESDAY,
    WEDNESDAY,
    THURSDAY,
    FRIDAY,
    SATURDAY
    ;

    /**
     * Takes the word at this ordinal from the space-separated localized list, after dropping empty
     * trailing pieces.
     */
    val localizedName: String
        get() = localizer.localizedMsg("youtrack.calendar.dayNames")
                .split(" ")
                .dropLastWhile { it.isEmpty() }[ordinal]
}
