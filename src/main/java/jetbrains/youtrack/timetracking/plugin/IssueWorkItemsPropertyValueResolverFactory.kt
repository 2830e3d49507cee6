/*
 * Exposes an issue's work items to workflow scripts as the workItems reference property of the
 * issue type. The constructor builds one ValueResolverBuilder for XdIssue and gives it a getter, a
 * change check and getters for added and removed links. create then builds each resolver from that
 * shared builder over the TIME_TRACKING association end. Work items reach the getter and the
 * change check through accessibleWorkItems, and reach the link getters through
 * filterReadAccessible or the canReadWorkItems check.
 */
package jetbrains.youtrack.timetracking.plugin

import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.query.metadata.EntityMetaData
import jetbrains.youtrack.api.scripts.wrappers.IterableWrapperFactory
import jetbrains.youtrack.api.scripts.wrappers.PropertyValueResolver
import jetbrains.youtrack.api.scripts.wrappers.SpecificPropertyValueResolverFactory
import jetbrains.youtrack.api.workflow.ValueResolverBuilder
import jetbrains.youtrack.api.workflow.ValueResolverBuilderFactory
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.filterReadAccessible
import jetbrains.youtrack.gaprest.transientEntityStore
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence._workItems
import jetbrains.youtrack.timetracking.persistence.workItems
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.toList
import kotlinx.dnq.toXd
import kotlinx.dnq.util.getAddedLinks
import kotlinx.dnq.util.getRemovedLinks
import kotlinx.dnq.util.hasChanges

class IssueWorkItemsPropertyValueResolverFactory : SpecificPropertyValueResolverFactory {

    private val builder: ValueResolverBuilder<XdIssue>

    init {
        // The builder factory is fetched from the service locator when the object is built, so
        // construction needs the application context to be up.
        val builderFactory = ServiceLocator.getBean("valueResolverBuilderFactory") as ValueResolverBuilderFactory
        val b = builderFactory.create(XdIssue.Companion)
        b.setTypeName(getTypeName())
        b.setPropertyName(getPropertyName())
        // The getter unwraps each visible work item to its underlying entity.
        b.setGetter { issue -> issue.accessibleWorkItems().map { it.entity } }
        b.setChangedDelegate { issue ->
            // only inspect the work items themselves when the transaction touched any work item
            val transactionContainsEditedWorkItems = transientEntityStore.threadSession!!.transientChangesTracker
                .affectedEntityTypes.contains(XdIssueWorkItem.entityType)
            // The per-item hasChanges scan runs only when some XdIssueWorkItem changed in this
            // transaction; links added to or removed from the issue still count as a change even
            // when no item was edited.
            transactionContainsEditedWorkItems && issue.accessibleWorkItems { hasChanges() }.any()
                    || added(issue).isNotEmpty() || removed(issue).isNotEmpty()
        }
        // Method references let the change check and the resolver use the same added and removed
        // results.
        b.setAddedLinksGetter(::added)
        b.setRemovedLinksGetter(::removed)
        builder = b
    }

    override fun getTypeName() = XdIssue.entityType

    override fun getPropertyName() = "workItems"

    override fun create(
        iterableWrapperFactory: IterableWrapperFactory,
        project: XdProject?,
        entityMetaData: EntityMetaData,
        propertyName: String
    ): PropertyValueResolver =
        builder.buildReferencePropertyValueResolver(
            iterableWrapperFactory,
            project,
            entityMetaData.getAssociationEndMetaData("TIME_TRACKING")
        )

    private fun XdIssue.accessibleWorkItems(filter: XdIssueWorkItem.() -> Boolean = { true }): Sequence<XdIssueWorkItem> {
        val itemSecurityService = issueWorkItemSecurityService
        // The default filter accepts every item, so only the isAccessible check removes items; the
        // service is read once, before the sequence is consumed.
        return workItems.asSequence().filter { it.filter() && itemSecurityService.isAccessible(it) }
    }

    internal fun added(issue: XdIssue): List<XdIssueWorkItem> =
        filterLinks(issue.getAddedLinks("TIME_TRACKING"), issue)

    internal fun removed(issue: XdIssue): List<XdIssueWorkItem> =
        if (!issueWorkItemSecurityService.canReadWorkItems(issue)) {
            emptyList()
        } else {
            issue.getRemovedLinks(XdIssue::_workItems).toList().filterIsInstance<XdIssueWorkItem>()
        }

    private fun filterLinks(links: EntityIterable, issue: XdIssue): List<XdIssueWorkItem> {
        val workItemType = XdIssueWorkItem.entityType
        // Links are narrowed to the work-item entity type before toXd wraps them and
        // filterReadAccessible filters them.
        return links
            .filter { it.type == workItemType }
            .map { it.toXd<XdIssueWorkItem>() }
            .filterReadAccessible()
            .toList()
    }
}
