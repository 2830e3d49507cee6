/*
 * Builds the fixed sample request URI, whose fields parameter lists which settings and nested
 * fields the response includes.
 */
package jetbrains.youtrack.timetracking.restdoc

internal object SampleUriProvider : () -> String {
  override fun invoke() = "https://example.youtrack.cloud/api/admin/projects/0-3/timeTrackingSettings?fields=" +
      "enabled,estimate(field(id,name),id),timeSpent(field(id,name),id),workItemTypes(id,name,autoAttached)"
}
