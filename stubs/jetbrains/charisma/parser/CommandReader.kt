// Stand-in for YouTrack's command parser, only its `work` command: after the command word, in any order, the duration
// (the period tree), a work type (the work type tree, the values the plugin's predicate allows in the issues' projects),
// a date `yyyy-MM-dd` (the host's date tree; else today) and the rest as the work item's text.
package jetbrains.charisma.parser

import jetbrains.charisma.customfields.simple.date.DatePeriodFieldValue
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.youtrack.api.commands.ICommandExecutor
import jetbrains.youtrack.api.context.ICommandContext
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.timeTracking.timeTrackingProvider
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.PrefixIterableKey
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.XdEntity
import org.joda.time.Period

/** A mistake in a command's text; its message says what is missing or unknown. */
class CommandParseException(message: String) : IllegalArgumentException(message)

/** The context of a command: its user and the issues it applies to. */
class CommandContext(override val currentUser: XdUser, val issues: List<XdIssue>) : ICommandContext {
    override fun allSelectedProjects(predicate: (XdProject) -> Boolean) = issues.all { predicate(it.project) }
}

object commandReader {
    /** The executor of the command [text] in [context]. */
    fun read(text: String, context: CommandContext): ICommandExecutor {
        val tokens = issueSearch.tokens(text)
        if (tokens.firstOrNull()?.let { issueSearch.unbrace(it) }.equals("work", ignoreCase = true).not()) {
            throw CommandParseException("Unknown command: ${tokens.firstOrNull() ?: text}")
        }
        val typeAllowed = timeTrackingProvider.createWorkTypeFieldValuePredicate(context, false)
        var duration: Period? = null
        var type: XdEntity? = null
        var date: Long? = null
        val words = ArrayList<String>()
        // The duration, type or date that [part] stands for, of those not read yet.
        fun valueOf(part: String): Any? =
            (if (duration == null) values("periodTreeKey", part).map { it.fieldValue }.firstOrNull { it is Period } else null)
                ?: (if (type == null) values("workTypesTreeKey", part).firstOrNull { it.fieldValue is XdEntity && typeAllowed.matches(it) }?.fieldValue else null)
                ?: (if (date == null) values("dateTreeKey", part).filterIsInstance<DatePeriodFieldValue<*>>().firstOrNull()?.fieldValue else null)
        var at = 1
        while (at < tokens.size) {
            // The longest run of tokens from here that stands for a value, else one word of the text.
            val (end, value) = (tokens.size downTo at + 1).firstNotNullOfOrNull { end ->
                valueOf(tokens.subList(at, end).joinToString(" ") { issueSearch.unbrace(it) })?.let { end to it }
            } ?: ((at + 1) to issueSearch.unbrace(tokens[at]))
            when (value) {
                is Period -> duration = value
                is XdEntity -> type = value
                is DatePeriod -> date = value.getFrom()
                else -> words += value as String
            }
            at = end
        }
        val minutes = timeTrackingProvider.getMinutes(duration ?: throw CommandParseException("work: a duration is expected, like 1h 30m"))
        return timeTrackingProvider.createWorkItemCommandExecutor(type, date ?: System.currentTimeMillis(), minutes, words.joinToString(" ").ifEmpty { null })
    }

    /** The values that [text] stands for in the tree of the key bean [keyName]. */
    private fun values(keyName: String, text: String) =
        prefixTrees.find(ServiceLocator.getBean(keyName) as PrefixIterableKey<*>, text).filterIsInstance<IFieldValue<*>>()
}
