/*
 * Builds the REST documentation model for issue time tracking and registers it in a
 * GapDocContainer each time the object is invoked. It documents three entities: the issue time
 * tracker, the base work item and the issue work item. It then adds the tracker as a subresource
 * of an issue and adds a root resource for work items. Each ref is fully configured in a first
 * also block and only then added, in a second also block, to the container's entities,
 * subResources or resources list.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapEntityDocRef
import jetbrains.youtrack.gaprest.doc.model.GapPathSubResourceDocRef
import jetbrains.youtrack.gaprest.doc.model.GapRootResourceDocRef
import jetbrains.youtrack.timetracking.gaprest.BaseWorkItem
import jetbrains.youtrack.timetracking.gaprest.IssueTimeTracker
import jetbrains.youtrack.timetracking.gaprest.IssueWorkItem
import jetbrains.youtrack.timetracking.gaprest.WorkItemsResource

/**
 * Implements the function type (GapDocContainer) -> Unit, so a caller runs it by invoking it with
 * the container to fill.
 */
internal object IssueTimeTrackingRestDocClosure : (GapDocContainer) -> Unit {
    override fun invoke(docContainer: GapDocContainer) {
        // Time tracker of an issue
        GapEntityDocRef(IssueTimeTracker::class).also {
            it.alias(IssueTimeTrackingRestDocClosure1x1x1)
            it.doc(IssueTimeTrackingRestDocClosure1x1x2)
            it.since(IssueTimeTrackingRestDocClosure1x1x3)

            // Properties are declared through a receiver lambda, so doc, primary, default_ and
            // readOnly calls inside each block apply to that property only.
            it.property(IssueTimeTrackingRestDocClosure1x1x4) {
                doc(IssueTimeTrackingRestDocClosure1x1x5x1)
            }

            // Property with its own work item subresource
            it.property(IssueTimeTrackingRestDocClosure1x1x6) {
                doc(IssueTimeTrackingRestDocClosure1x1x7x1)
                // The nested subresource documents all five operations on the work items reachable
                // through this property.
                subResource {
                    doc(IssueTimeTrackingRestDocClosure1x1x7x2x1)
                    // getAll and create receive only the container, while get, update and delete
                    // also receive idDoc. So only the operations that address one existing item
                    // carry the id description.
                    getAll(IssueTimeTrackingRestDocClosure1x1x7x2x2(docContainer))
                    get(IssueTimeTrackingRestDocClosure1x1x7x2x3(idDoc, docContainer))
                    create(IssueTimeTrackingRestDocClosure1x1x7x2x4(docContainer))
                    update(IssueTimeTrackingRestDocClosure1x1x7x2x5(idDoc, docContainer))
                    delete(IssueTimeTrackingRestDocClosure1x1x7x2x6(idDoc))
                }
            }

            it.property(IssueTimeTrackingRestDocClosure1x1x8) {
                primary(IssueTimeTrackingRestDocClosure1x1x9x1)
                doc(IssueTimeTrackingRestDocClosure1x1x9x2)
            }
        }.also {
            // Adding happens after configuration, so the container never holds a ref whose
            // properties are still being set.
            docContainer.entities.add(it)
        }


        // Work Item base class
        GapEntityDocRef(BaseWorkItem::class).also {
            // The base class gets a description only, with no properties or since value of its
            // own.
            it.doc(IssueTimeTrackingRestDocClosure1x2x1)
        }.also {
            docContainer.entities.add(it)
        }

        // Work item of an issue
        GapEntityDocRef(IssueWorkItem::class).also {
            it.doc(IssueTimeTrackingRestDocClosure1x3x1)
            it.since(IssueTimeTrackingRestDocClosure1x3x2)

            it.property(IssueTimeTrackingRestDocClosure1x3x3) {
                doc(IssueTimeTrackingRestDocClosure1x3x4x1)
            }

            it.property(IssueTimeTrackingRestDocClosure1x3x5) {
                default_(IssueTimeTrackingRestDocClosure1x3x6x1)
                doc(IssueTimeTrackingRestDocClosure1x3x6x2)
            }

            it.property(IssueTimeTrackingRestDocClosure1x3x7) {
                default_(IssueTimeTrackingRestDocClosure1x3x8x1)
                // This property is both given a default and marked read-only, unlike the other
                // defaulted properties in this entity.
                readOnly(IssueTimeTrackingRestDocClosure1x3x8x2)
                doc(IssueTimeTrackingRestDocClosure1x3x8x3)
            }

            it.property(IssueTimeTrackingRestDocClosure1x3x9) {
                default_(IssueTimeTrackingRestDocClosure1x3x10x1)
                doc(IssueTimeTrackingRestDocClosure1x3x10x2)
            }

            it.property(IssueTimeTrackingRestDocClosure1x3x11) {
                doc(IssueTimeTrackingRestDocClosure1x3x12x1)
            }

            it.property(IssueTimeTrackingRestDocClosure1x3x13) {
                doc(IssueTimeTrackingRestDocClosure1x3x14x1)
            }

            it.property(IssueTimeTrackingRestDocClosure1x3x15) {
                default_(IssueTimeTrackingRestDocClosure1x3x16x1)
                doc(IssueTimeTrackingRestDocClosure1x3x16x2)
            }

            it.property(IssueTimeTrackingRestDocClosure1x3x17) {
                default_(IssueTimeTrackingRestDocClosure1x3x18x1)
                doc(IssueTimeTrackingRestDocClosure1x3x18x2)
            }

            it.property(IssueTimeTrackingRestDocClosure1x3x19) {
                default_(IssueTimeTrackingRestDocClosure1x3x20x1)
                doc(IssueTimeTrackingRestDocClosure1x3x20x2)
            }

            it.property(IssueTimeTrackingRestDocClosure1x3x21) {
                default_(IssueTimeTrackingRestDocClosure1x3x22x1)
                doc(IssueTimeTrackingRestDocClosure1x3x22x2)
            }

            it.property(IssueTimeTrackingRestDocClosure1x3x23) {
                doc(IssueTimeTrackingRestDocClosure1x3x24x1)
            }

            it.property(IssueTimeTrackingRestDocClosure1x3x25) {
                doc(IssueTimeTrackingRestDocClosure1x3x26x1)
            }
        }.also {
            docContainer.entities.add(it)
        }


        // Time tracker as a subresource of an issue
        GapPathSubResourceDocRef(Issue::class, PATH, false, IssueTimeTracker::class).also {
            // The tracker is mounted under Issue at the PATH segment and documents only a get
            // operation.
            it.doc(IssueTimeTrackingRestDocClosure1x4x1)
            it.get(IssueTimeTrackingRestDocClosure1x4x2(docContainer))
        }.also {
            // Path subresources go into subResources, not entities, even though the tracker entity
            // itself was added to entities above.
            docContainer.subResources.add(it)
        }


        // Root resource for work items
        GapRootResourceDocRef(IssueWorkItem::class, WorkItemsResource::class).also {
            // The work item root resource pairs IssueWorkItem with WorkItemsResource. Its get
            // receives only the container, without the idDoc text used by the nested subresource's
            // get.
            it.doc(IssueTimeTrackingRestDocClosure1x5x1)
            it.getAll(IssueTimeTrackingRestDocClosure1x5x2(docContainer))
            it.get(IssueTimeTrackingRestDocClosure1x5x3(docContainer))
        }.also {
            docContainer.resources.add(it)
        }
    }

    /**
     * Shared by the get, update and delete operations of the nested work item subresource, so
     * editing it changes all three descriptions.
     */
    private const val idDoc = "Database ID of the work item."
    /**
     * Public, unlike idDoc, and used here as the path segment of the tracker subresource under an
     * issue.
     */
    const val PATH = "timeTracking"
}
