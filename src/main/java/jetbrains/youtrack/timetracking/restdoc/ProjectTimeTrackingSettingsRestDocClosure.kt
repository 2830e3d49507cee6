/*
 * Registers REST documentation for project time-tracking settings in a GapDocContainer. It first
 * describes the ProjectTimeTrackingSettings entity and its properties, then attaches that entity
 * to Project as the "timeTrackingSettings" sub-resource with get and update operations. The text
 * and flags come from separately declared values passed to doc, since, primary, default_ and
 * readOnly. Each property block applies its settings only to the property named by its argument.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.charisma.persistent.Project
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.timetracking.gaprest.ProjectTimeTrackingSettings

/**
 * Because the object is a function type, it can be passed wherever a GapDocContainer callback is
 * expected, and invoke does all the registration.
 */
internal object ProjectTimeTrackingSettingsRestDocClosure : (GapDocContainer) -> Unit {

    override fun invoke(it: GapDocContainer) {
        it.entity<ProjectTimeTrackingSettings> {
            doc(ProjectTimeTrackingSettingsRestDocClosure1x1x1)
            since(ProjectTimeTrackingSettingsRestDocClosure1x1x2)

            property(ProjectTimeTrackingSettingsRestDocClosure1x1x3) {
                doc(ProjectTimeTrackingSettingsRestDocClosure1x1x4x1)
            }

            property(ProjectTimeTrackingSettingsRestDocClosure1x1x5) {
                primary(ProjectTimeTrackingSettingsRestDocClosure1x1x6x1)
                doc(ProjectTimeTrackingSettingsRestDocClosure1x1x6x2)
            }

            property(ProjectTimeTrackingSettingsRestDocClosure1x1x7) {
                default_(ProjectTimeTrackingSettingsRestDocClosure1x1x8x1)
                doc(ProjectTimeTrackingSettingsRestDocClosure1x1x8x2)
            }

            property(ProjectTimeTrackingSettingsRestDocClosure1x1x9) {
                default_(ProjectTimeTrackingSettingsRestDocClosure1x1x10x1)
                doc(ProjectTimeTrackingSettingsRestDocClosure1x1x10x2)
            }

            property(ProjectTimeTrackingSettingsRestDocClosure1x1x11) {
                doc(ProjectTimeTrackingSettingsRestDocClosure1x1x12x1)

                // This is the only property that documents its own nested operations: listing,
                // creating, fetching and deleting entries.
                subResource {
                    doc(ProjectTimeTrackingSettingsRestDocClosure1x1x12x2x1)

                    // The same description is passed to both get and delete, so the id parameter
                    // reads the same in both operations.
                    val workItemTypeId = "Database ID of the work item type."

                    getAll(ProjectTimeTrackingSettingsRestDocClosure1x1x12x2x2(it))

                    create(ProjectTimeTrackingSettingsRestDocClosure1x1x12x2x3(it))

                    get(ProjectTimeTrackingSettingsRestDocClosure1x1x12x2x4(workItemTypeId, it))

                    delete(ProjectTimeTrackingSettingsRestDocClosure1x1x12x2x5(workItemTypeId))

                }
            }

            property(ProjectTimeTrackingSettingsRestDocClosure1x1x13) {
                readOnly(ProjectTimeTrackingSettingsRestDocClosure1x1x14x1)
                doc(ProjectTimeTrackingSettingsRestDocClosure1x1x14x2)
            }

            property(ProjectTimeTrackingSettingsRestDocClosure1x1x15) {
                doc(ProjectTimeTrackingSettingsRestDocClosure1x1x16x1)
            }
        }

        // The string literal is the path segment under Project that the get and update operations
        // below are documented for.
        it.subResource<Project, ProjectTimeTrackingSettings>("timeTrackingSettings") {
            doc(ProjectTimeTrackingSettingsRestDocClosure1x2x1)
            get(ProjectTimeTrackingSettingsRestDocClosure1x2x2(it))
            update(ProjectTimeTrackingSettingsRestDocClosure1x2x3(it))
        }
    }
}
