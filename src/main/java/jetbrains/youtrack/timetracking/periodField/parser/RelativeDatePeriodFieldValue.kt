/*
 * Wraps a RelativeDatePeriod as a date-period field value for use as a search operand.
 */
package jetbrains.youtrack.timetracking.periodField.parser

import jetbrains.charisma.customfields.simple.date.DatePeriodFieldValue

class RelativeDatePeriodFieldValue(period: RelativeDatePeriod) : DatePeriodFieldValue<RelativeDatePeriod>(period)
