/*
 * Returns the creator of the entity given to the constructor, cast to BaseWorkItem and resolved by
 * find, or null when that entity has no creator.
 */
package jetbrains.youtrack.timetracking.gaprest

import jetbrains.charisma.persistence.user.User
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.gaprest.db.util.find

internal class BaseWorkItemFoundCreator(private val that: Entity) : (BaseWorkItem) -> User? {
  override fun invoke(item: BaseWorkItem): User? = (that as BaseWorkItem).creator?.find()
}
