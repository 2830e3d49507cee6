// Stand-in for YouTrack's view of the period field type: the values in minutes.
package jetbrains.charisma.customfields.common

import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.youtrack.core.persistent.issue.XdIssue

interface PeriodFieldTypeExt {
    fun getValueInMinutes(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype): Int?
}
