/*
 * A mutable property reference to BaseWorkItem.creator: get and set cast the receiver to
 * BaseWorkItem and the value to a nullable User, so other types throw ClassCastException.
 */
package jetbrains.youtrack.timetracking.gaprest

import jetbrains.charisma.persistence.user.User
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object BaseWorkItemCreatorProperty : MutablePropertyReference1Impl(BaseWorkItem::class.java,
  "creator", "getCreator()Ljetbrains/charisma/persistence/user/User;", 0) {
  override fun get(receiver: Any?): Any? = (receiver as BaseWorkItem).creator
  override fun set(receiver: Any?, value: Any?) {
    (receiver as BaseWorkItem).creator = value as User?
  }
}
