/*
 * Exposes the time tracking refactorings to Spring as one RefactoringList bean, holding the three
 * refactorings in the fixed order they are listed.
 */
package jetbrains.youtrack.timetracking.refactorings

import jetbrains.youtrack.refactoring.RefactoringList

import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

@Configuration
open class TimeTrackingRefactorings {
    @Bean
    open fun timeTrackingRefactoringsList() = RefactoringList().apply {
        refactorings = listOf(
            RefactoringSetDefaultWorkWeekDays(),
            RefactoringTimezonesCompatibility(),
            RefactoringTimeTrackingBidirectionalMentions()
        )
    }
}
