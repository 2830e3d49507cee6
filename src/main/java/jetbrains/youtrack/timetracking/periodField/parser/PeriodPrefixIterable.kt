/*
 * Supplies period completions to the query parser. It reports no stored nodes, and each
 * prefixIterator call starts a new PeriodPrefixIterator with its own parse state.
 */
package jetbrains.youtrack.timetracking.periodField.parser

import jetbrains.youtrack.parser.api.PrefixIterable
import jetbrains.youtrack.parser.api.PrefixIterator

class PeriodPrefixIterable : PrefixIterable<PeriodFieldValue> {
    override val nodesCount: Int get() = 0

    override fun prefixIterator(): PrefixIterator<out PeriodFieldValue> {
        return PeriodPrefixIterator()
    }
}
