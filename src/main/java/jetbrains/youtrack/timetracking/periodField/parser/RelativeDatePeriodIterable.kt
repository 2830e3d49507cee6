/*
 * Parses relative period text such as a count followed by a unit letter and offers completion
 * suggestions for it. The iterable creates one iterator per traversal and passes along the
 * direction flag. Inherited parsing calls matchLetter whenever a unit letter follows the number
 * held in value, and matchLetter folds that number into the accumulated period.
 * getDescendantValues builds suggestions from the same period and pending value, so it reflects
 * whatever has been parsed so far.
 */
package jetbrains.youtrack.timetracking.periodField.parser

import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.PrefixIterable
import jetbrains.youtrack.parser.api.PrefixIterator
import jetbrains.youtrack.parser.api.filterWith
import org.joda.time.Period

class RelativeDatePeriodIterable(private val plus: Boolean) : PrefixIterable<RelativeDatePeriodFieldValue> {
    override val nodesCount = 0

    override fun prefixIterator(): PrefixIterator<RelativeDatePeriodFieldValue> {
        return RelativeDatePeriodIterator(plus)
    }

    class RelativeDatePeriodIterator(val plus: Boolean) : AbstractPeriodPrefixIterator<RelativeDatePeriodFieldValue>() {
        private val yearsChars = getKeys("TimeTracking.y")
        /**
         * Month letters are lowercased, but the other unit sets are used exactly as the localizer
         * returns them.
         */
        private val monthsChars = getKeys("TimeTracking.M").map { it.lowercaseChar() }.toSet()
        private val weeksChars = getKeys("TimeTracking.w")
        private val daysChars = getKeys("TimeTracking.d")
        private val hoursChars = getKeys("TimeTracking.h")

        /**
         * Starts empty and is replaced with an updated copy on each matched unit, so each unit
         * field stays zero until its letter is seen.
         */
        private var period = Period()

        /**
         * A value counts as complete only outside these states, for example when no block has been
         * started or a number is still waiting for its unit letter.
         */
        override fun isValidValue(): Boolean =
            state !in listOf(PARSING_FIRST_BLOCK, PARSING_BLOCK, WAITING_FOR_FIRST_BLOCK, ERROR, WAITING_FOR_BLOCK_AFTER_SPACE)

        override fun createCurrentValue(): RelativeDatePeriodFieldValue {
            return RelativeDatePeriodFieldValue(RelativeDatePeriod(period, plus))
        }

        /**
         * Each unit may be set only once, so a second occurrence of the same unit letter returns
         * false. Resetting value to 0 clears the number for the next block. A zero number leaves
         * the unit field at zero, so that unit can still be matched again.
         */
        override fun matchLetter(next: Char): Boolean {
            when {
                next in yearsChars && period.years == 0 -> {
                    period = period.withYears(value)
                    value = 0
                    return true
                }
                next in monthsChars && period.months == 0 -> {
                    period = period.withMonths(value)
                    value = 0
                    return true
                }
                next in weeksChars && period.weeks == 0 -> {
                    period = period.withWeeks(value)
                    value = 0
                    return true
                }
                next in daysChars && period.days == 0 -> {
                    period = period.withDays(value)
                    value = 0
                    return true
                }
                next in hoursChars && period.hours == 0 -> {
                    period = period.withHours(value)
                    value = 0
                    return true
                }
                else -> {
                    return false
                }
            }
        }

        /**
         * In the ERROR state no suggestions are offered. Otherwise each suggested period is
         * wrapped with the same plus flag and then filtered by the predicate.
         */
        override fun getDescendantValues(predicate: IPredicate?): Sequence<RelativeDatePeriodFieldValue> {
            if (state == ERROR) {
                return emptySequence()
            }

            val descendantPeriods = getSuggests()

            val values = descendantPeriods.map {
                RelativeDatePeriodFieldValue(RelativeDatePeriod(it, plus))
            }.asSequence()

            return values.filterWith(predicate)
        }

        private fun getSuggests(): List<Period> {
            val descendantPeriods: MutableList<Period> = ArrayList()

            // A unit is varied only if it and every smaller unit are still zero. For example, with
            // 3d parsed, addDays is false, so every add flag above days is false too, and the only
            // suggestion is the period itself.
            val addHours = period.hours == 0
            val addDays = period.days == 0 && addHours
            val addWeeks = period.weeks == 0 && addDays
            val addMonths = period.months == 0 && addWeeks
            val addYears = period.years == 0 && addMonths

            // With nothing parsed and value 0, this seeds 1y, 1M, 1w and 1d. The years step then
            // adds 1y1M, 1y1w and 1y1d, giving 7 items. The months step adds 2M to the five items
            // without months, giving 12 items, which is past SUGGESTS_SIZE.
            if (addYears) {
                val valueToUse = if (value == 0) 1 else value
                descendantPeriods.add(Period().withYears(valueToUse))
                descendantPeriods.add(Period().withMonths(valueToUse))
                descendantPeriods.add(Period().withWeeks(valueToUse))
                descendantPeriods.add(Period().withDays(valueToUse))
            } else {
                descendantPeriods.add(period)
            }

            if (addYears) {
                descendantPeriods.addVariation({ it.years }, 1) { p, v ->
                    p.withYears(v)
                }

                if (descendantPeriods.size >= SUGGESTS_SIZE) {
                    return descendantPeriods
                }
            }

            if (addMonths) {
                descendantPeriods.addVariation({ it.months }, 2) { p, v ->
                    p.withMonths(v)
                }

                if (descendantPeriods.size >= SUGGESTS_SIZE) {
                    return descendantPeriods
                }
            }

            if (addWeeks) {
                descendantPeriods.addVariation({ it.weeks }, 3) { p, v ->
                    p.withWeeks(v)
                }

                if (descendantPeriods.size >= SUGGESTS_SIZE) {
                    return descendantPeriods
                }
            }

            if (addDays) {
                // Days use a fallback of 10 and are not followed by a size check, so the returned
                // list can exceed SUGGESTS_SIZE.
                descendantPeriods.addVariation({ it.days }, 10) { p, v ->
                    p.withDays(v)
                }
            }

            return descendantPeriods
        }

        /**
         * Maps over the items already in the list before appending, so items added in this pass
         * are not varied again. Items that already have the unit set are skipped. The pending
         * value overrides the fallback when it is non-zero.
         */
        private fun MutableList<Period>.addVariation(
            readValue: (Period) -> Int,
            fallback: Int,
            withValue: (Period, Int) -> Period) {
            this.addAll(
                this.mapNotNull {
                    if (readValue(it) != 0) {
                        null
                    } else {
                        val valueToUse = if (value == 0) {
                            fallback
                        } else {
                            value
                        }
                        withValue(it, valueToUse)
                    }
                }
            )
        }

        // First letter of the unit name both in the server locale and in the default locale
        private fun getKeys(key: String) = hashSetOf(
            localizer.localizedMsgInServerLocale(key)[0],
            localizer.getDefaultMsg(key)[0]
        )

        companion object {
            // A soft limit that is checked only after the years, months and weeks steps.
            private const val SUGGESTS_SIZE = 10
        }
    }
}
