/*
 * Exposes BaseWorkItem.author as a mutable property reference object, so code that takes a
 * property can read and write it; both accessors cast the receiver to BaseWorkItem.
 */
package jetbrains.youtrack.timetracking.gaprest

import jetbrains.charisma.persistence.user.User
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object BaseWorkItemAuthorProperty : MutablePropertyReference1Impl(BaseWorkItem::class.java,
  "author", "getAuthor()Ljetbrains/charisma/persistence/user/User;", 0) {
  override fun get(receiver: Any?): Any? = (receiver as BaseWorkItem).author
  override fun set(receiver: Any?, value: Any?) {
    (receiver as BaseWorkItem).author = value as User?
  }
}
