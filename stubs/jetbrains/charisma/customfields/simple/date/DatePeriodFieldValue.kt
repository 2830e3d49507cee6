// Stand-in for YouTrack's search-query values of date fields: a period of time (a day, "minus 1w").
package jetbrains.charisma.customfields.simple.date

import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.youtrack.api.parser.IFieldValue

open class DatePeriodFieldValue<P : DatePeriod>(period: P) : IFieldValue<P> {
    override val fieldValue: P = period
}
