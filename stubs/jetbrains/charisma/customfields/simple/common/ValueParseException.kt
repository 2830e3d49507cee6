// Stand-in for YouTrack's error for a custom field value that can't be read from text.
package jetbrains.charisma.customfields.simple.common

import jetbrains.youtrack.core.l10n.LocalizationObject

/** [tip] tells the user the expected format. */
open class ValueParseException(val localizationObject: LocalizationObject, val tip: String) : IllegalArgumentException(localizationObject.message)
