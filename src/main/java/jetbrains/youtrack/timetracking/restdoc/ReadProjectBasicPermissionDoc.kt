/*
 * Returns the fixed permission line for reads; GetMethodDoc passes it to the method's permissions.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ReadProjectBasicPermissionDoc : (GapDocStringBuilder) -> Any {
  override fun invoke(permissions: GapDocStringBuilder): Any =
    "Requires permissions: Read Project Basic"
}
