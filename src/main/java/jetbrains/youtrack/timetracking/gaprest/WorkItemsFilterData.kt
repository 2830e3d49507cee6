/*
 * Holds the criteria for selecting time-tracking work items and applies them in two ways: item by
 * item in memory through matchesIgnoreIssue and matches, or as a database query through
 * filterWithSecurity. Null lists and the default wide ranges leave a criterion open. assertValid
 * returns the same instance, so it can be chained before filtering. filterWithSecurity picks a
 * starting set, narrows it by date, people, groups, type and attribute conditions, sorts it by
 * creation, then applies a final lazy filter to the resulting sequence.
 */
package jetbrains.youtrack.timetracking.gaprest

import javax.ws.rs.BadRequestException

import jetbrains.exodus.query.LinkEqual
import jetbrains.exodus.query.NodeBase
import jetbrains.exodus.query.Or
import jetbrains.youtrack.api.parser.IssuesParseResult
import jetbrains.youtrack.context.contextFactory
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributePrototype
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributeValue

import kotlinx.dnq.query.None
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.filterIsInstance
import kotlinx.dnq.query.flatMapDistinct
import kotlinx.dnq.query.or
import kotlinx.dnq.query.query
import kotlinx.dnq.query.sortedBy

/**
 * Range ends default to Long.MAX_VALUE - 1 so that updatedEnd + 1 in the query stays within Long
 * range. Each attributes triple holds a prototype, its accepted values, and whether an item with
 * no value is also accepted.
 */
data class WorkItemsFilterData(
    val start: Long = 0L,
    val end: Long = Long.MAX_VALUE - 1,
    val updatedStart: Long = 0L,
    val updatedEnd: Long = Long.MAX_VALUE - 1,
    val createdStart: Long = 0L,
    val createdEnd: Long = Long.MAX_VALUE - 1,
    val workTypes: List<XdWorkItemType>? = null,
    val withoutWorkType: Boolean = false,
    val authors: List<XdUser>? = null,
    val creators: List<XdUser>? = null,
    val authorsGroup: List<XdUserGroup>? = null,
    val creatorsGroup: List<XdUserGroup>? = null,
    val sortAscending: Boolean = true,
    val attributes: List<Triple<XdWorkItemAttributePrototype, Set<XdWorkItemAttributeValue>, Boolean>>? = null,
    val parseResult: IssuesParseResult? = null,
    val folder: XdIssueFolder? = null,
    val query: String? = null
) {

    fun matchesIgnoreIssue(xdWorkItem: XdIssueWorkItem): Boolean {
        // Kotlin ranges include both ends, so an item dated exactly at start or end passes.
        if (xdWorkItem.date !in start..end) {
            return false
        }
        // An item that was never updated is checked by its creation time instead.
        if ((xdWorkItem.updated ?: xdWorkItem.created) !in updatedStart..updatedEnd) {
            return false
        }
        if (xdWorkItem.created !in createdStart..createdEnd) {
            return false
        }
        // With no type list, withoutWorkType keeps only untyped items and otherwise allows every
        // type. With a list, a typed item must be in the list, and an untyped one passes only when
        // withoutWorkType is set. For example, list [A] with withoutWorkType false rejects both
        // type B and an untyped item.
        val type = xdWorkItem.type
        if (workTypes == null) {
            if (withoutWorkType && type != null) {
                return false
            }
        } else if (type == null && !withoutWorkType || type != null && !workTypes.contains(type)) {
            return false
        }
        // The return inside this inline forEach leaves matchesIgnoreIssue itself. An empty value
        // set with the flag set demands no value, and with the flag clear imposes nothing. A
        // non-empty set accepts its own values, plus null when the flag is set.
        attributes?.forEach { entry ->
            val value = entry.first.getValue(xdWorkItem)

            if (entry.second.isEmpty()) {
                if (entry.third && value != null) {
                    return false
                }
            } else if (!((entry.third && value == null) || entry.second.contains(value))) {
                return false
            }
        }
        if (authors != null && !authors.contains(xdWorkItem.author)) {
            return false
        }
        // The author passes if any one of the listed groups contains them.
        if (authorsGroup != null && !authorsGroup.any { group ->
                group.users.contains(xdWorkItem.author)
            }) {
            return false
        }
        if (creators != null && !creators.contains(xdWorkItem.creator)) {
            return false
        }
        if (creatorsGroup != null && !creatorsGroup.any { group ->
                group.users.contains(xdWorkItem.creator)
            }) {
            return false
        }
        return true
    }

    /**
     * Runs the item checks first, so the issue query is reached only for items that already pass.
     * With no parse result, the item checks decide alone.
     */
    fun matches(xdWorkItem: XdIssueWorkItem, user: XdUser): Boolean {
        if (!matchesIgnoreIssue(xdWorkItem)) {
            return false
        }

        val searchContext = contextFactory.createSearchContext(user)
        folder?.let { searchContext.contextFolders = listOf(it) }
        return parseResult == null || parseResult.matchesDocument(xdWorkItem.issue)
    }

    /**
     * A JAX-RS BadRequestException becomes an HTTP 400. A list of 100 users passes and 101 fails;
     * group lists have no limit.
     */
    fun assertValid(): WorkItemsFilterData {
        authors?.let {
            if (authors.size > 100) {
                throw BadRequestException("More then 100 users for authors. Try to specify them by groups.")
            }
        }
        creators?.let {
            if (creators.size > 100) {
                throw BadRequestException("More then 100 users for creators. Try to specify them by groups.")
            }
        }
        return this
    }

    fun filterWithSecurity(): Sequence<XdIssueWorkItem> {
        var result: XdQuery<XdIssueWorkItem> =
            when {
                // With a parsed query, the start is the deduplicated work items of the matched
                // issues, after a search context is set up with the folder. Otherwise it is every
                // work item.
                parseResult != null -> {
                    val searchContext = contextFactory.createSearchContext(loggedInUser)
                    folder?.let { searchContext.contextFolders = listOf(it) }
                    parseResult.documents
                        .flatMapDistinct(WorkItemsFilterDataIssueWorkItems)
                        .filterIsInstance(XdIssueWorkItem)
                }
                else -> XdIssueWorkItem.all()
            }

        result = result.filter { r ->
            between(r.date, start to end)
        }.let {
            // A positive updatedStart demands an update time within the range. lt against
            // updatedEnd + 1 makes the upper bound inclusive: for updatedEnd 10, the bound is less
            // than 11.
            if (updatedStart > 0) {
                it.filter { r ->
                    between(r.updated, updatedStart to updatedEnd)
                }
            } else {
                // without a lower bound, never updated items also match
                it.filter { r ->
                    eq(r.updated, null).or(lt(r.updated, updatedEnd + 1))
                }
            }
        }.filter { r ->
            between(r.created, createdStart to createdEnd)
        }

        // Unlike the in-memory check, an empty list here adds no condition.
        if (!authors.isNullOrEmpty()) {
            result = result.filter { r -> isIn(r.author, authors) }
        }
        if (!creators.isNullOrEmpty()) {
            result = result.filter { r -> isIn(r.creator, creators) }
        }
        if (!authorsGroup.isNullOrEmpty()) {
            result =
                    result.filter { r -> containsIn(r.author.groups, authorsGroup) }
        }
        if (!creatorsGroup.isNullOrEmpty()) {
            result =
                    result.filter { r -> containsIn(r.creator.groups, creatorsGroup) }
        }
        // Applies the same type rules as the in-memory check, with the null type joined by OR when
        // untyped items are allowed.
        if (!workTypes.isNullOrEmpty()) {
            result = if (withoutWorkType) {
                result.filter { r ->
                    eq(r.type, null).or(isIn(r.type, workTypes))
                }
            } else {
                result.filter { r -> isIn(r.type, workTypes) }
            }
        } else if (withoutWorkType) {
            result =
                    result.filter(WorkItemsFilterDataNoWorkType)
        }

        // Each triple narrows the query in turn. Values {a, b} with the flag set give the
        // condition a OR b OR no value, built up from None.
        if (attributes != null) {
            result = attributes.fold(result) { res, entry ->
                if (entry.second.isEmpty()) {
                    if (entry.third) {
                        res.query(LinkEqual(entry.first.id, null))
                    } else {
                        res
                    }
                } else {
                    val contains = entry.second.fold(None as NodeBase) { tree, value ->
                        tree.or(LinkEqual(entry.first.id, value.entity))
                    }

                    if (entry.third)
                        res.query(Or(contains, LinkEqual(entry.first.id, null)))
                    else {
                        res.query(contains)
                    }
                }
            }
        }

        // Ascending by default, through sortAscending.
        result = result.sortedBy(WorkItemsFilterDataCreatedProperty, sortAscending)

        // The map is created for each call and given to the lazy filter, so it lives as long as
        // the returned sequence.
        val timeTrackingEnabledCache = hashMapOf<XdProject, Boolean>()
        return result.asSequence().filter(WorkItemsFilterDataReadableAndTracked(timeTrackingEnabledCache))
    }

    companion object {
        /**
         * A shared instance with every default, so its lists are null and its ranges are at their
         * widest.
         */
        val EMPTY = WorkItemsFilterData()
    }
}
