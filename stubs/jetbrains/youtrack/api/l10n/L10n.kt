// Stand-in for YouTrack's localized message holders (properties that give a bundle message when read).
package jetbrains.youtrack.api.l10n

import jetbrains.youtrack.core.l10n.localizer
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty0
import kotlin.reflect.jvm.isAccessible

interface LocalizationMessagesContainer

/** A message property: reading it gives the message function; [id] is its bundle key. */
class LocalizationPropertyDelegate<F>(val id: String, private val message: F) : ReadOnlyProperty<Any?, F> {
    override fun getValue(thisRef: Any?, property: KProperty<*>) = message
}

fun localize0(key: String) = LocalizationPropertyDelegate<() -> String>(key) { localizer.localizedMsg(key) }

fun localize1(key: String) = LocalizationPropertyDelegate<(Any) -> String>(key) { arg -> localizer.localizedMsg(key, arg) }

/** The bundle key of a one-argument message. */
fun getId1(message: KProperty0<(Any) -> String>): String {
    message.isAccessible = true
    return (message.getDelegate() as LocalizationPropertyDelegate<*>).id
}
