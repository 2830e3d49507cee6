/*
 * Defines the parse error for a time value that cannot be read. It carries a localized message
 * naming the rejected text and a localized tip about the expected format.
 */
package jetbrains.youtrack.timetracking.plugin

import jetbrains.charisma.customfields.simple.common.ValueParseException
import jetbrains.youtrack.core.l10n.LocalizationObject
import jetbrains.youtrack.core.l10n.localizer

class FormatArgumentException(value: String) : ValueParseException(
    LocalizationObject("FormatArgumentException.Value_{0}_cannot_be_parsed", arrayOf<Any?>(value)),
    formatTip
) {
    companion object {
        /**
         * The tip is rebuilt on every read rather than cached, filling the template with the
         * localized w, d, h and m keys in that order.
         */
        val formatTip: String
            get() = localizer.localizedMsg(
                "FormatArgumentException.Wrong_format_Ex_2{0}1{1}4{2}45{3}",
                localizer.localizedMsg("TimeTracking.w"),
                localizer.localizedMsg("TimeTracking.d"),
                localizer.localizedMsg("TimeTracking.h"),
                localizer.localizedMsg("TimeTracking.m")
            )
    }
}
