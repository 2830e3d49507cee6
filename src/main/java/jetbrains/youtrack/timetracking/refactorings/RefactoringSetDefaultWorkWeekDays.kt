package jetbrains.youtrack.timetracking.refactorings

import jetbrains.youtrack.refactoring.XdRefactoring
import jetbrains.youtrack.timetracking.workTimeSettings

class RefactoringSetDefaultWorkWeekDays : XdRefactoring() {
    override val name = "jetbrains.charisma.refactoring.RefactoringSetDefaultWorkWeekDays"

    override fun apply() {
        val weekLength = workTimeSettings.daysAWeek
        // With seven days, all are kept; for daysAWeek 5, the filter below keeps ordinals 1
        // through 5.
        if (weekLength == 7)
            workTimeSettings.worksDaysOfWeek = workTimeSettings.allWeekDays
        else
            // Skip the day with ordinal 0 and keep the following days up to the week length
            workTimeSettings.worksDaysOfWeek = workTimeSettings.allWeekDays.filter { it.ordinal != 0 && it.ordinal <= weekLength }
        markApplied()
    }
}
