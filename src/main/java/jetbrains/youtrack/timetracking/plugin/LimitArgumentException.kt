/*
 * A value parse error for a rejected limit argument, carrying a localized message id and tip.
 */
package jetbrains.youtrack.timetracking.plugin

import jetbrains.charisma.customfields.simple.common.ValueParseException
import jetbrains.youtrack.core.l10n.LocalizationObject

class LimitArgumentException(id: LocalizationObject, tip: String) : ValueParseException(id, tip)
