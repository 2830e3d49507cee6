/*
 * Fills in the REST documentation of one API method when invoked on its GapMethodDocRef. It adds a
 * description, eleven typed query parameters and a sample, in that order. Each part's text comes
 * from its own closure object. Only the sample closure receives the GapDocContainer, which is the
 * only reason this class holds it.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GQueryParamType
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

/**
 * Implementing Function1 lets an instance be passed wherever a lambda taking GapMethodDocRef is
 * expected.
 */
internal class IssueTimeTrackingRestDocClosure1x5x2(private val container: GapDocContainer) : Function1<GapMethodDocRef, Unit> {

    override fun invoke(method: GapMethodDocRef) {
        method.doc(IssueTimeTrackingRestDocClosure1x5x2x1)
        method.queryParameter("query", GQueryParamType.STRING, IssueTimeTrackingRestDocClosure1x5x2x2)
        method.queryParameter("startDate", GQueryParamType.DATE, IssueTimeTrackingRestDocClosure1x5x2x3)
        method.queryParameter("endDate", GQueryParamType.DATE, IssueTimeTrackingRestDocClosure1x5x2x4)
        // The range is registered in two forms: as DATE parameters above and as LONG parameters
        // here, each with its own description closure.
        method.queryParameter("start", GQueryParamType.LONG, IssueTimeTrackingRestDocClosure1x5x2x5)
        method.queryParameter("end", GQueryParamType.LONG, IssueTimeTrackingRestDocClosure1x5x2x6)
        method.queryParameter("createdStart", GQueryParamType.LONG, IssueTimeTrackingRestDocClosure1x5x2x7)
        method.queryParameter("createdEnd", GQueryParamType.LONG, IssueTimeTrackingRestDocClosure1x5x2x8)
        method.queryParameter("updatedStart", GQueryParamType.LONG, IssueTimeTrackingRestDocClosure1x5x2x9)
        method.queryParameter("updatedEnd", GQueryParamType.LONG, IssueTimeTrackingRestDocClosure1x5x2x10)
        method.queryParameter("author", GQueryParamType.STRING, IssueTimeTrackingRestDocClosure1x5x2x11)
        method.queryParameter("creator", GQueryParamType.STRING, IssueTimeTrackingRestDocClosure1x5x2x12)
        // A new sample closure is built on each invocation and handed the container.
        method.sample(IssueTimeTrackingRestDocClosure1x5x2x13(container))
    }
}
