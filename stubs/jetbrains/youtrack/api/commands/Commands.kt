// Stand-in for YouTrack's command API: what a command such as "work 1h" does to an issue.
package jetbrains.youtrack.api.commands

import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdIssue

// One parsed command, applied to each selected issue.
interface ICommandExecutor {
    val debugDescription: String
    val presentation: String
    fun execute(issue: XdIssue)
    fun getField(): IField
    fun isTailCommand(): Boolean
}

// The commands parsed from one command text.
interface ICommandList

// The kinds of command the host predefines.
enum class PredefinedCommandType
