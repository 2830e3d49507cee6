/*
 * Serves work items over REST: listing by query parameters or by a POST filter body, exporting in
 * a negotiated format, and bulk import. Query-parameter requests go through asFilter, which builds
 * a WorkItemsFilterData from the servlet request. POST bodies are converted with toDatabaseFilter
 * and checked with assertValid before filtering. Every read path ends in filterWithSecurity, and
 * kt then lazily wraps each resulting XdIssueWorkItem as an IssueWorkItem REST entity.
 */
package jetbrains.youtrack.timetracking.gaprest

import javax.servlet.http.HttpServletRequest
import javax.ws.rs.BadRequestException
import javax.ws.rs.ForbiddenException
import javax.ws.rs.HeaderParam
import javax.ws.rs.NotFoundException
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.core.Response

import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.keyword.filterFieldAwareCollection
import jetbrains.gap.resource.components.SequenceGetter
import jetbrains.gap.resource.components.impl.ReadOnlyEntity
import jetbrains.youtrack.api.reports.dataExporterFactory
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.resource.XodusEntityCreator
import jetbrains.youtrack.gaprest.db.util.findSecured
import jetbrains.youtrack.gaprest.filters.gapRequest
import jetbrains.youtrack.persistent.tryFindById
import jetbrains.youtrack.rest.RestParametersExtractor
import jetbrains.youtrack.rest.TimeRestParamExtractable
import jetbrains.youtrack.timetracking.export.WorkItemExportDataSource
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.getTimeTrackingSettings
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributePrototype
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributeValue

import kotlin.sequences.Sequence

@Path("workItems")
class WorkItemsResource : SequenceGetter<IssueWorkItem>, RestParametersExtractor, TimeRestParamExtractable, XodusEntityCreator<IssueWorkItem> {

    override val defaultTopValue: Int
        get() = 1000

    override fun getBaseType() = IssueWorkItem::class

    /**
     * Uses the empty filter, so even the unfiltered listing still passes through the security
     * filter.
     */
    override fun getAll(): Sequence<IssueWorkItem> = WorkItemsFilterData.EMPTY.filterWithSecurity().kt()

    override fun filterAll(query: String?): Sequence<IssueWorkItem> =
        gapRequest?.let { asFilter(it, query).filterWithSecurity() }?.kt() ?: emptySequence()

    override fun getElementResource(element: IssueWorkItem): ReadOnlyEntity<IssueWorkItem> = ReadOnlyEntity(element)

    @Path("/export")
    @POST
    @RestInternal
    fun export(@HeaderParam("Accept") accept: String, request: WorkItemsFilter): Response {
        val workItems = request.toDatabaseFilter().assertValid().filterWithSecurity()
        // The Accept header is split on commas and the first MIME type the exporter factory
        // recognises wins; if none match, the request fails with 400.
        val exporter = accept.split(',').mapNotNull { dataExporterFactory.forMime(it) }.firstOrNull() ?:
            throw BadRequestException("Don't know how to export issues as $accept")
        // A null field list stays null, but a single unknown field name rejects the whole export
        // with 400.
        val issueFields = request.issueFields?.map {
            filterFieldAwareCollection.find(it) ?: throw BadRequestException("Can't find field '$it'")
        }
        val source = WorkItemExportDataSource(workItems, issueFields)
        return exporter.export(source, Response.ok())
    }

    /**
     * Returns the work items matching the filter passed in the request body, with security applied.
     */
    @POST
    @RestInternal
    fun list(request: WorkItemsFilter): Sequence<IssueWorkItem> {
        val workItems = request.toDatabaseFilter().assertValid().filterWithSecurity()
        return workItems.kt()
    }

    @Path("/import")
    @POST
    fun createWorkItems(items: List<IssueWorkItem>): List<IssueWorkItem> {
        return mutableListOf<IssueWorkItem>().apply {
            for (item in items) {
                // Each item is created first; the project check comes afterwards, and a failing
                // check throws 403 at that item, ending the loop.
                val createdWorkItem = doCreate(item)
                // The issue is resolved through findSecured and cast to Issue to reach its
                // persistent entity and project.
                val issue = (item.issue.findSecured() as Issue).xdEntity
                val xdProject = issue.project
                if (getTimeTrackingSettings(xdProject).enabled &&
                    security.hasPermission(loggedInUser, Permission.CREATE_WORK_ITEM, xdProject)
                ) {
                    add(createdWorkItem)
                } else {
                    throw ForbiddenException("Can't add work item to project " + xdProject.shortName)
                }
            }
        }
    }

    private fun asFilter(request: HttpServletRequest, searchQuery: String?): WorkItemsFilterData {
        // A date parameter takes precedence over the raw timestamp parameter of the same bound.
        val startTimestamp = request.extractDate("startDate") ?: request.extractTimestamp("start")
        val endTimestamp = request.extractDate("endDate") ?: request.extractTimestamp("end")
        val sortAscending = request.extractSortingType("sort")
        val createdStartTimestamp = request.extractTimestamp("createdStart")
        val createdEndTimestamp = request.extractTimestamp("createdEnd")
        val updatedStartTimestamp = request.extractTimestamp("updatedStart")
        val updatedEndTimestamp = request.extractTimestamp("updatedEnd")
        val folder = request.getParameter("folderId")?.let { getIssueFolder(it) }
        // The search query is parsed in the context of the folder, if one was given.
        val parseResult = WorkItemsFilter.getParseResult(searchQuery, folder)

        // Missing bounds default to 0 and Long.MAX_VALUE - 1, leaving that side of each range
        // open.
        return WorkItemsFilterData(
            startTimestamp ?: 0L,
            endTimestamp ?: Long.MAX_VALUE - 1,
            updatedStartTimestamp ?: 0L,
            updatedEndTimestamp ?: Long.MAX_VALUE - 1,
            createdStartTimestamp ?: 0L,
            createdEndTimestamp ?: Long.MAX_VALUE - 1,
            request.getParameterValues("workTypes")?.map {
                // Lookup is by name first, then by id; a work type that matches neither rejects
                // the request with 400.
                XdWorkItemType.tryFindByName(it)
                    ?: XdWorkItemType.tryFindById(it)
                    ?: throw BadRequestException("Can't find by work type '$it'")
            },
            request.getParameter("withoutWorkType")?.toBoolean() ?: false,
            request.extractUsers("author"),
            request.extractUsers("creator"),
            request.extractUserGroups("authorGroups"),
            request.extractUserGroups("creatorGroups"),
            sortAscending,
            request.getParameterValues("workAttributes")?.mapNotNull { param ->
                // "attributeId:valueId1,valueId2,..."; value ids are matched lower-cased
                val (attrId, valueIds) = param.split(":").let { (id, ids) -> id to ids.split(",").map { it.lowercase() } }
                // An unknown attribute id makes mapNotNull drop the whole entry rather than fail
                // the request.
                val attr = XdWorkItemAttributePrototype.tryFindById(attrId)
                val values = valueIds
                    .mapNotNull { XdWorkItemAttributeValue.tryFindById(it) }
                // The literal id "null" also selects items with no value for the attribute, and
                // unknown value ids are skipped. For example, "a1:V1,null" gives the ids ["v1",
                // "null"] and hasEmptyAttr true, with values holding v1 only if it is found.
                val hasEmptyAttr = valueIds.contains("null")

                attr?.let { Triple(it, values.toSet(), hasEmptyAttr) }
            } ?: listOf(),
            parseResult,
            folder,
            searchQuery
        )
    }

    private fun getIssueFolder(id: String): XdIssueFolder {
        // An unknown folder id becomes a 404 instead of a null folder.
        return XdIssueFolder.tryFindById(id) ?: throw NotFoundException("Folder with id: $id is not found")
    }

    /**
     * Maps lazily, so each entity is wrapped only when the consumer reads it.
     */
    private fun Sequence<XdIssueWorkItem>.kt(): Sequence<IssueWorkItem> =
        this.map { XodusDatabase.wrap(IssueWorkItem::class.java, it.entity) }
}
