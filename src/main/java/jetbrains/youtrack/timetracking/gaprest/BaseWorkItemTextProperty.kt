/*
 * Mutable property reference for BaseWorkItem.text: get returns the receiver's text, and set
 * stores the value cast to String?, so a non-string value fails the cast.
 */
package jetbrains.youtrack.timetracking.gaprest

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object BaseWorkItemTextProperty : MutablePropertyReference1Impl(BaseWorkItem::class.java,
  "text", "getText()Ljava/lang/String;", 0) {
  override fun get(receiver: Any?): Any? = (receiver as BaseWorkItem).text
  override fun set(receiver: Any?, value: Any?) {
    (receiver as BaseWorkItem).text = value as String?
  }
}
