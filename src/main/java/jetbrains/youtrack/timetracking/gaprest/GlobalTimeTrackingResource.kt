/*
 * Exposes the global time tracking settings as one root entity at an admin path marked RestPublic,
 * with sub-resources resolved through the delegate-based getter.
 */
package jetbrains.youtrack.timetracking.gaprest

import javax.ws.rs.Path

import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.SingletonRootEntityResource
import jetbrains.youtrack.api.rest.RestPublic

import kotlin.reflect.KClass

@Path("admin/timeTrackingSettings")
@RestPublic
open class GlobalTimeTrackingResource : SingletonRootEntityResource<GlobalTimeTrackingSettings>,
    DelegateBasedSubResourceGetter<GlobalTimeTrackingSettings> {

  override fun doGet(): GlobalTimeTrackingSettings? {
    // Builds a new settings object on every call, so this never returns null.
    return GlobalTimeTrackingSettings()
  }

  /**
   * Tells the framework which type to resolve sub-resources against.
   */
  override fun getBaseType(): KClass<out GlobalTimeTrackingSettings> {
    return GlobalTimeTrackingSettings::class
  }

}
