package jetbrains.youtrack.timetracking.parser

import java.util.Locale

import jetbrains.charisma.parser.filter.BaseEmptyFieldValue
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType

// "No type": the work items without a type
class EmptyWorkTypeFieldValue(locale: Locale, shouldSuggest: Boolean) : BaseEmptyFieldValue<XdWorkItemType>(
        localizer.getMsgInLocale("WorkItemType.No_type", locale),
        localizer.getMsgInLocale("WorkTypeFieldValue.work_item_type", locale),
        shouldSuggest
)
