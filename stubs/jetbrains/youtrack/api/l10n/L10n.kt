// Stand-in for YouTrack's localized message holders: properties that give a bundle message when read.
package jetbrains.youtrack.api.l10n

import jetbrains.youtrack.core.l10n.localizer
import kotlin.properties.ReadOnlyProperty

interface LocalizationMessagesContainer

fun localize0(key: String) = ReadOnlyProperty<Any?, () -> String> { _, _ -> { localizer.localizedMsg(key) } }

fun localize1(key: String) = ReadOnlyProperty<Any?, (Any) -> String> { _, _ -> { arg -> localizer.localizedMsg(key, arg) } }

/** The bundle key of a one-argument message. */
fun getId1(message: kotlin.reflect.KProperty0<(Any) -> String>): String = message.name
