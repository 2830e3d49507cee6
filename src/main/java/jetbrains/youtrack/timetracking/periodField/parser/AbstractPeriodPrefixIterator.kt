/*
 * Recognizes typed text, one character at a time, as blocks of digits that each end with a letter
 * the subclass accepts, with optional spaces between blocks. It yields one parsed result once the
 * text so far is valid. move drives a small state machine over lowercased input and accumulates
 * digits into value. Subclasses decide which letters end a block, when the state is valid and how
 * it becomes a result. getValues offers that single result, filtered by the optional predicate.
 */
package jetbrains.youtrack.timetracking.periodField.parser

import jetbrains.youtrack.parser.api.CharIterable
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.PrefixIterator

import kotlin.sequences.Sequence
import kotlin.sequences.emptySequence
import kotlin.sequences.sequenceOf

abstract class AbstractPeriodPrefixIterator<T> : PrefixIterator<T> {
    /**
     * Digits accumulate here in decimal. matchDigit never resets it, so any per-block reset has to
     * happen in the subclass's matchLetter.
     */
    protected var value: Int = 0

    /**
     * Holds one of the companion constants and starts out requiring a digit as the first
     * character.
     */
    protected var state = WAITING_FOR_FIRST_BLOCK

    override fun getValues(predicate: IPredicate?): Sequence<T> {
        var filterCreator: T? = null

        // A result is built only when the subclass reports a valid state. It is returned only when
        // there is no predicate or the predicate accepts it, and otherwise the sequence is empty.
        if (isValidValue()) {
            filterCreator = createCurrentValue()
        }

        if (filterCreator != null && (predicate == null || predicate.matches(filterCreator))) {
            return sequenceOf(filterCreator)
        } else {
            return emptySequence()
        }
    }

    abstract fun isValidValue(): Boolean

    abstract fun createCurrentValue(): T

    private fun matchDigit(next: Char): Boolean {
        if (next in '0'..'9') {
            // For example, value 4 followed by '2' becomes 42.
            value = value * 10 + (next - '0')
            return true
        }
        return false
    }

    private fun matchSpace(next: Char): Boolean {
        return next == ' '
    }

    protected abstract fun matchLetter(next: Char): Boolean

    override fun move(step: CharIterable): Boolean {
        for (c in step) {
            // Lowercasing means subclasses need to match letters in one case only.
            val next = Character.toLowerCase(c)
            when (state) {
                PARSING_FIRST_BLOCK -> {
                    // Inside a block, a digit extends the number and an accepted letter closes the
                    // block. Anything else sets ERROR and returns false at once, leaving the rest
                    // of the step unread.
                    matchDigit(next) || matchLetter(next) && run {
                        state = WAITING_FOR_BLOCK
                        true
                    } || run {
                        state = ERROR
                        return false
                    }
                }
                PARSING_BLOCK -> {
                    matchDigit(next) || matchLetter(next) && run {
                        state = WAITING_FOR_BLOCK
                        true
                    } || run {
                        state = ERROR
                        return false
                    }
                }
                // After a letter, the next number may start immediately or after spaces, but a
                // second letter is rejected.
                WAITING_FOR_BLOCK -> {
                    matchDigit(next) && run {
                        state = PARSING_BLOCK
                        true
                    } || matchSpace(next) && run {
                        state = WAITING_FOR_BLOCK_AFTER_SPACE
                        true
                    } || run {
                        state = ERROR
                        return false
                    }
                }
                // The first character must be a digit, so input starting with a letter or a space
                // fails immediately.
                WAITING_FOR_FIRST_BLOCK -> {
                    matchDigit(next) && run {
                        state = PARSING_FIRST_BLOCK
                        true
                    } || run {
                        state = ERROR
                        return false
                    }
                }
                WAITING_FOR_BLOCK_AFTER_SPACE -> {
                    matchDigit(next) && run {
                        state = PARSING_BLOCK
                        true
                    } || matchSpace(next) || run {
                        state = ERROR
                        return false
                    }
                }
                else -> {
                }
            }
        }
        return true
    }

    companion object {

        const val PARSING_FIRST_BLOCK = 0

        const val PARSING_BLOCK = 1

        const val WAITING_FOR_BLOCK = 2

        const val WAITING_FOR_FIRST_BLOCK = 4

        const val WAITING_FOR_BLOCK_AFTER_SPACE = 5

        const val ERROR = 6
    }
}
