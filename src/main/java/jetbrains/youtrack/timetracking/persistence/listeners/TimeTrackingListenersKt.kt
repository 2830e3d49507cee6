/*
 * Sums a period field's minutes over a set of issues, such as subtasks.
 */
@file:JvmName("TimeTrackingListenersKt")

package jetbrains.youtrack.timetracking.persistence.listeners

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.timetracking.periodFieldType

/**
 * Missing values count as 0, so an empty list gives 0 and values 30, none and 45 give 75.
 */
fun XdCustomFieldPrototype.collectValues(issues: Iterable<XdIssue>): Int =
        issues.fold(0, { acc, issue -> acc + (periodFieldType.getValueInMinutes(issue, this) ?: 0) })
