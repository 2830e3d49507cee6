/*
 * Parses typed period text such as 1w 2d through the state machine of AbstractPeriodPrefixIterator
 * and proposes completed periods. matchLetter moves the pending number into a unit slot, and
 * currentValue assembles the slots. getDescendantValues expands the text typed so far into
 * candidate periods that adding smaller units can still reach.
 */
package jetbrains.youtrack.timetracking.periodField.parser

import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.filterWith
import org.joda.time.Period

class PeriodPrefixIterator : AbstractPeriodPrefixIterator<PeriodFieldValue>() {
    private var weeks: Int = 0
    private var days: Int = 0
    private var hours: Int = 0
    private var minutes: Int = 0

    /**
     * Unit letters are the first characters of the message in the user's, default and server
     * locales, so any of them is accepted. Duplicates collapse in the set.
     */
    private val weeksChars = getKeys("TimeTracking.w")
    private val daysChars = getKeys("TimeTracking.d")
    private val hoursChars = getKeys("TimeTracking.h")
    private val minutesChars = getKeys("TimeTracking.m")

    override fun getDescendantValues(predicate: IPredicate?): Sequence<PeriodFieldValue> {
        if (state == ERROR) {
            return emptySequence()

        }
        val descendantPeriods = mutableListOf<Period>()
        // A unit may still be filled only if it and every smaller unit are zero. For example,
        // after 2d the minutes and hours vary but the days and weeks do not.
        val varyMinutes = minutes == 0
        val varyHours = hours == 0 && varyMinutes
        val varyDays = days == 0 && varyHours
        val varyWeeks = weeks == 0 && varyDays
        if (varyWeeks) {
            descendantPeriods.add(Period().withWeeks(value))
            descendantPeriods.add(Period().withDays(value))
            descendantPeriods.add(Period().withHours(value))
            descendantPeriods.add(Period().withMinutes(value))
        } else {
            descendantPeriods.add(currentValue)
        }

        // Each pass appends variants of every period collected so far, so combinations compound.
        // For 2d with no pending number, the list grows to 2d and 2d2h, then adds 2d45m and
        // 2d2h45m.
        if (varyWeeks) {
            descendantPeriods.addValues { if (it.weeks != 0) null else it.withWeeks(if (value != 0) value else 1) }
        }
        if (varyDays) {
            descendantPeriods.addValues { if (it.days != 0) null else it.withDays(if (value != 0) value else 3) }
        }
        if (varyHours) {
            descendantPeriods.addValues { if (it.hours != 0) null else it.withHours(if (value != 0) value else 2) }
        }
        if (varyMinutes) {
            descendantPeriods.addValues { if (it.minutes != 0) null else it.withMinutes(if (value != 0) value else 45) }
        }
        val res = descendantPeriods.map { PeriodFieldValue(it) }
        return res.asSequence().filterWith(predicate)
    }

    private fun MutableList<Period>.addValues(convert: (Period) -> Period?) {
        val toAdd = mapNotNull(convert)
        addAll(toAdd)
    }

    override fun isValidValue(): Boolean {
        return state != PARSING_BLOCK && state != WAITING_FOR_FIRST_BLOCK && state != ERROR && state != WAITING_FOR_BLOCK_AFTER_SPACE
    }

    /**
     * Takes a unit letter only while that unit is still zero. It moves the pending number into the
     * unit and resets the number. Any other character returns false.
     */
    override fun matchLetter(next: Char): Boolean {
        if (weeksChars.contains(next) && weeks == 0) {
            weeks = value
            value = 0
            return true
        }
        if (daysChars.contains(next) && days == 0) {
            days = value
            value = 0
            return true
        }
        if (hoursChars.contains(next) && hours == 0) {
            hours = value
            value = 0
            return true
        }
        if (minutesChars.contains(next) && minutes == 0) {
            minutes = value
            value = 0
            return true
        }
        return false
    }

    override fun createCurrentValue(): PeriodFieldValue {
        return PeriodFieldValue(currentValue)
    }

    private fun getKeys(key: String): Set<Char> {
        return hashSetOf(
                localizer.localizedMsg(key)[0],
                localizer.getDefaultMsg(key)[0],
                localizer.localizedMsgInServerLocale(key)[0]
        )
    }


    private val currentValue: Period
        get() {
            // While the first block is still being typed, a bare number is read as hours, so 3
            // gives 3h.
            return if (state == PARSING_FIRST_BLOCK) {
                Period().withHours(value)
            } else {
                Period().withWeeks(weeks).withDays(days).withHours(hours).withMinutes(minutes)
            }
        }
}
