/*
 * Turns a REST work-item filter, whose properties are read through delegates with defaults, into a
 * WorkItemsFilterData for the database layer. toDatabaseFilter resolves each referenced folder,
 * user, group, work type and attribute to its persistent entity, picks the date bounds, and asks
 * getParseResult to parse the search query against the folder. getParseResult skips parsing
 * entirely when both query and folder are absent, and otherwise uses a search context built for
 * the logged-in user. Parse errors stop the conversion with a BadRequestException before any
 * author, creator, group, attribute or work type lookup runs.
 */
package jetbrains.youtrack.timetracking.gaprest

import javax.ws.rs.BadRequestException

import jetbrains.charisma.main.isNotEmpty
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.IssueFolder
import jetbrains.charisma.persistent.issueSearchParser
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.boolean_
import jetbrains.gap.resource.metadata.long_
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.parser.IssuesParseResult
import jetbrains.youtrack.context.contextFactory
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.util.findSecured
import jetbrains.youtrack.gaprest.util.SingletonEntity
import jetbrains.youtrack.rest.RestParametersExtractor
import jetbrains.youtrack.rest.TimeRestParamExtractable

@RestInternal
open class WorkItemsFilter internal constructor() : SingletonEntity(), RestParametersExtractor, TimeRestParamExtractable {

  var folder: IssueFolder? by nullableDelegate()

  /**
   * Fallback bounds, used only when startDate or endDate yields no value from extractDate.
   */
  var start: Long by long_(WorkItemsFilterStartDefault)
  var end: Long by long_(WorkItemsFilterEndDefault)
  var startDate: String? by string()
  var endDate: String? by string()

  var updatedStart: Long by long_(WorkItemsFilterUpdatedStartDefault)
  var updatedEnd: Long by long_(WorkItemsFilterUpdatedEndDefault)

  var createdStart: Long by long_(WorkItemsFilterCreatedStartDefault)
  var createdEnd: Long by long_(WorkItemsFilterCreatedEndDefault)

  var authors: List<User>? by nullableDelegate()

  var issueFields: List<String>? by nullableDelegate()

  var workTypes: List<WorkItemType>? by nullableDelegate()
  /**
   * Ignored unless the request explicitly supplied it; see toDatabaseFilter.
   */
  var withoutWorkType: Boolean by boolean()

  var sortAscending: Boolean by boolean_(WorkItemsFilterSortAscendingDefault)
  var creators: List<User>? by nullableDelegate()
  var authorGroups: List<UserGroup>? by nullableDelegate()
  var creatorGroups: List<UserGroup>? by nullableDelegate()
  var attributes: List<WorkItemAttributesFilter>? by nullableDelegate()
  var query: String? by string()

  fun toDatabaseFilter(): WorkItemsFilterData {
    // Resolved through findSecured; if that gives null, the filter runs as if no folder was sent.
    val folder: XdIssueFolder? = folder?.findSecured()?.xdEntity
    // a parsable date string takes precedence over the raw timestamp
    val startDate = extractDate(startDate) ?: start
    val endDate = extractDate(endDate) ?: end
    val updatedStart = updatedStart
    val updatedEnd = updatedEnd
    val createdStart = createdStart
    val createdEnd = createdEnd
    val query = query

    // Runs before the entity lookups, so an invalid query is reported as a bad request first.
    val issuesParseResult = getParseResult(query, folder)
    // Every id must resolve: a user or group that the lookup returns as null fails with a
    // NullPointerException from !!.
    val authors = authors?.map { User.find(it)!!.xdEntity }
    val creators = creators?.map { User.find(it)!!.xdEntity }
    val authorGroups = authorGroups?.map { UserGroup.findSecured(it)!!.xdEntity }
    val creatorGroups = creatorGroups?.map { UserGroup.findSecured(it)!!.xdEntity }

    val attributes = attributes?.map {
      val (attribute, values, unset) = it
      // Each attribute becomes a triple of entity, value set and unset flag; the set collapses
      // duplicate values.
      Triple(attribute.findSecured()!!.xdEntity, values.map { it.findSecured()!!.xdEntity }.toSet(), unset)
    }
    val workTypes = workTypes?.map { it.findSecured()!!.xdEntity }
    // the flag is only honoured when it was explicitly provided
    val withoutWorkType: Boolean = when {
      provides(WorkItemsFilterWithoutWorkTypeProperty) -> withoutWorkType
      else -> false
    }

    return WorkItemsFilterData(startDate, endDate, updatedStart, updatedEnd, createdStart, createdEnd,
        workTypes, withoutWorkType, authors, creators, authorGroups, creatorGroups, sortAscending,
        attributes, issuesParseResult, folder, query)
  }

  companion object {
    internal fun getParseResult(searchQuery: String?, folder: XdIssueFolder?): IssuesParseResult? {
      // With neither query nor folder there is nothing to restrict by, so null is returned and no
      // search context is created.
      return if (searchQuery == null && folder == null) {
        null
      } else {
        val context = contextFactory.createSearchContext(loggedInUser)
        issueSearchParser.parse(folder?.let { listOf(it) }, searchQuery, context).apply {
          // All messages are joined with a comma and space into one exception.
          if (isNotEmpty(parseErrors)) {
            throw BadRequestException(parseErrors?.joinToString(", ", transform = WorkItemsFilterParseErrorMessage))
          }
        }
      }
    }
  }

  override fun isAccessible(): Boolean =
    true
}
