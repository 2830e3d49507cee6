/*
 * A work item type offered as a query value, matched by the type's name. It is visible to every
 * user and context, and it never produces a command executor, so it can only filter.
 */
package jetbrains.youtrack.timetracking.parser

import jetbrains.charisma.parser.DoNothingCommandExecutorFactory
import jetbrains.charisma.parser.filter.XdEntityFieldValue
import jetbrains.youtrack.api.commands.ICommandExecutor
import jetbrains.youtrack.api.commands.ICommandList
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.context.ICommandContext
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType

class WorkTypeFieldValue(value: XdWorkItemType, matchingStart: Int)
    : XdEntityFieldValue<XdWorkItemType>(value, value.name, "work item type", matchingStart), DoNothingCommandExecutorFactory {
    override fun isAccessible(context: IContext, user: XdUser) = true

    /**
     * The description uses the server locale, not the current user's locale.
     */
    override val description get() = localizer.localizedMsgInServerLocale("WorkTypeFieldValue.work_item_type")

    /**
     * Returning false here, and null from create below, means that applying this value as a
     * command does nothing.
     */
    override fun canCreateExecutor(context: ICommandContext, commandType: PredefinedCommandType?, field: IField?, isSuggest: Boolean) = false

    override fun create(commandList: ICommandList, commandType: PredefinedCommandType?, field: IField?, ctx: ICommandContext): ICommandExecutor? = null
}
