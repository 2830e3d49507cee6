/*
 * Adds REST documentation for the time tracking user profile to a GapDocContainer when the object
 * is called with it. Each block appends one description to the container's entities, entityPlugins
 * or subResources list, so calling it twice on one container adds duplicate entries.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistence.user.profile.UserProfiles
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapEntityDocRef
import jetbrains.youtrack.gaprest.doc.model.GapPathSubResourceDocRef
import jetbrains.youtrack.timetracking.gaprest.PeriodFieldFormat
import jetbrains.youtrack.timetracking.gaprest.TimeTrackingUserProfile

internal object TimeTrackingUserProfileRestDocClosure : (GapDocContainer) -> Unit {

    override fun invoke(container: GapDocContainer) {
        with (container) {
            // Describes the TimeTrackingUserProfile entity and two of its properties.
            entities += GapEntityDocRef(TimeTrackingUserProfile::class).apply {
                doc(TimeTrackingUserProfileRestDocClosure1x1x1)
                property(TimeTrackingUserProfileRestDocClosure1x1x2) {
                    doc(TimeTrackingUserProfileRestDocClosure1x1x3x1)
                }
                property(TimeTrackingUserProfileRestDocClosure1x1x4) {
                    // This property gets a documented default value as well as its text.
                    default(TimeTrackingUserProfileRestDocClosure1x1x5x1)
                    doc(TimeTrackingUserProfileRestDocClosure1x1x5x2)
                }
            }
            // Goes into entityPlugins, not entities, because it adds a property to the existing
            // UserProfiles entity.
            entityPlugins += GapEntityDocRef(UserProfiles::class).apply {
                property(TimeTrackingUserProfileRestDocClosure1x2x1) {
                    doc(TimeTrackingUserProfileRestDocClosure1x2x2x1)
                }
            }
            // Documents the profiles/timetracking path under User, whose resource type is
            // TimeTrackingUserProfile.
            subResources += GapPathSubResourceDocRef(User::class, "profiles/timetracking", false, TimeTrackingUserProfile::class).apply {
                doc(TimeTrackingUserProfileRestDocClosure1x3x1)
                get(TimeTrackingUserProfileRestDocClosure1x3x2(container))
                // The get and update descriptions are built with the same container.
                update(TimeTrackingUserProfileRestDocClosure1x3x3(container))
            }
            entities += GapEntityDocRef(PeriodFieldFormat::class).apply {
                doc(TimeTrackingUserProfileRestDocClosure1x4x1)
                property(TimeTrackingUserProfileRestDocClosure1x4x2) {
                    // Marks this property of PeriodFieldFormat as primary.
                    primary(TimeTrackingUserProfileRestDocClosure1x4x3x1)
                    doc(TimeTrackingUserProfileRestDocClosure1x4x3x2)
                }
            }
        }
    }
}
