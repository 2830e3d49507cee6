package jetbrains.youtrack.timetracking.parser

import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.parser.api.PrefixIterableKey

/**
 * The search field of an issue's work items ("work"), its name kept under [key]; the field of the work item activity category.
 */
class WorkItemField(val key: PrefixIterableKey<*>) : IField {
    override val presentation: String
        get() = localizer.localizedMsg("TimeTracking.work")
}
