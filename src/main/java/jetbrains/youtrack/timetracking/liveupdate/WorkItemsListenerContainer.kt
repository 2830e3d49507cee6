/*
 * Routes live-update payloads about work items to server-sent-event subscriptions, grouped by the
 * work time settings entity. Subscriptions live in a persistent hash map: readers use the
 * `current` snapshot without locking, and every write runs under the ReentrantLock between
 * beginWrite and endWrite. processPayload dispatches on the payload type, and issue-level changes
 * go through processIssueChange, which decides per subscription whether to send update or removal
 * events through workItemUpdated and workItemRemoved. Each send uses a fresh SubscriptionsQueue,
 * and any pairs it returns go to expire, which drops those subscriptions from the map.
 */
package jetbrains.youtrack.timetracking.liveupdate

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

import jetbrains.charisma.event.InMemoryEventType
import jetbrains.exodus.core.dataStructures.persistent.PersistentHashMap
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.context.contextFactory
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.core.security.principalManager
import jetbrains.youtrack.event.issue.RemovedCommentEventHandlerImpl
import jetbrains.youtrack.event.liveupdate.Subscription
import jetbrains.youtrack.event.liveupdate.SubscriptionsQueue
import jetbrains.youtrack.event.liveupdate.getOldGroupsGetter
import jetbrains.youtrack.event.liveupdate.getOldProjectGetter
import jetbrains.youtrack.event.liveupdate.getOldUsersGetter
import jetbrains.youtrack.event.liveupdate.isReadAccessible
import jetbrains.youtrack.event.liveupdate.issue
import jetbrains.youtrack.event.liveupdate.persistentEvent
import jetbrains.youtrack.event.liveupdate.toTransientEntity
import jetbrains.youtrack.event.persistent.DirectDTO
import jetbrains.youtrack.event.persistent.EventConsumerListener
import jetbrains.youtrack.event.persistent.ITypedEvent
import jetbrains.youtrack.event.persistent.InMemoryEvent
import jetbrains.youtrack.event.persistent.IssueEventDTO
import jetbrains.youtrack.event.persistent.PingHandler
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.eventSource.liveUpdateLog
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.transientEntityStore
import jetbrains.youtrack.timetracking.event.RemovedWorkItemEventHandlerImpl
import jetbrains.youtrack.timetracking.gaprest.IssueWorkItem
import jetbrains.youtrack.timetracking.gaprest.WorkItemsFilterData
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.timeTrackingSettings
import jetbrains.youtrack.timetracking.persistence.workItems
import jetbrains.youtrack.timetracking.workTimeSettings

import kotlinx.dnq.toXd
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.isNotEmpty

import org.glassfish.jersey.media.sse.OutboundEvent
import org.springframework.stereotype.Component

/**
 * Keeps live update subscriptions for work items and sends them
 * work item updates and removals.
 */
@Component("workItemsListenerContainer")
open class WorkItemsListenerContainer : EventConsumerListener {
    /**
     * Keyed by the work time settings entity; each value is an immutable list that is replaced as
     * a whole on every write, so a snapshot taken from `current` never sees a half-updated list.
     */
    val subscriptions: PersistentHashMap<TransientEntity, List<WorkItemsSubscription>> = PersistentHashMap()
    private val lock = ReentrantLock()

    /**
     * Every subscription under every key counts as a ping handler, read from the current snapshot
     * without taking the lock.
     */
    override fun getPingHandlers(): Collection<PingHandler> = subscriptions.current.flatMap { it.value }

    /**
     * Subscribe a listener
     */
    fun subscribe(subscription: WorkItemsSubscription) {
        lock.withLock {
            val s = subscriptions.beginWrite()
            // `list + subscription` builds a new list, and the first subscription for a key starts
            // a one-element list. Duplicates are not checked, so subscribing the same object twice
            // stores it twice.
            s.put(subscription.workTimeSettings, s[subscription.workTimeSettings]?.let { allSubscriptions -> allSubscriptions + subscription } ?: listOf(subscription))
            // The change is published only by endWrite. Keeping the whole read-modify-write under
            // the lock stops two concurrent subscribes from each appending to the same old list.
            s.endWrite()
        }
    }

    override fun processPayload(payload: Any?) {
        when (payload) {
            is IssueEventDTO -> {
                val xdEvent = persistentEvent(payload).toXd<XdAbstractEvent>()
                // Events with no target are ignored.
                val entity: Entity = xdEvent.target ?: return
                // Only events that target a work item are handled in this branch. Any other target
                // type falls through silently.
                if (entity.type == XdIssueWorkItem.entityType) {
                    val item = entity.toXd<XdIssueWorkItem>()
                    val subs = subscriptionsForWorkTimeSettings() ?: return

                    // Subscribers whose filter accepts the item get an update. The rest may get a
                    // removal, because an edit can move an item out of their filter.
                    val (matched, notMatched) = subs.partition { it.filterData.matches(item, it.output.owner.toXd()) }

                    matched.forEach { subscription ->
                        val me = XdUser.naturalWrap(subscription.output.owner)
                        // Both the issue and the work item itself must be readable by the
                        // subscription owner, or nothing is sent to that subscriber.
                        if (item.issue.isAccessible(Operation.READ, me) && item.isAccessible(Operation.READ, me)) {
                            SubscriptionsQueue(null, lock).doHandleSubscription(
                                "work item updated",
                                createChunk(subscription, UpdateWorkItemEvent(XodusDatabase.wrap(IssueWorkItem::class.java, item.entity))),
                                subscription,
                                subscription.output.owner
                            )?.expire()
                        }
                    }

                    // Removals go to non-matching subscribers only for event types other than ADD.
                    if (payload.type != InMemoryEventType.ADD) {
                        notMatched.forEach { subscription ->
                            val me = XdUser.naturalWrap(subscription.output.owner)
                            if (item.issue.isAccessible(Operation.READ, me) && item.isAccessible(Operation.READ, me)) {
                                SubscriptionsQueue(null, lock).doHandleSubscription(
                                    "work item removed",
                                    createChunk(subscription, RemoveWorkItemEvent(item.entityId.toString())),
                                    subscription,
                                    subscription.output.owner
                                )?.expire()
                            }
                        }
                    }
                }
            }
            is DirectDTO -> {
                // A direct issue change matters here only if the issue has work items. The old
                // project, group and user getters let processIssueChange detect changes in read
                // access.
                val issue = XdIssue.naturalWrap(issue(payload))
                val workItems = issue.workItems
                if (workItems.isNotEmpty()) {
                    val oldGroupsGetter = getOldGroupsGetter(payload)
                    val oldUsersGetter = getOldUsersGetter(payload)
                    val oldProjectGetter = getOldProjectGetter(payload)
                    processIssueChange(issue, workItems, oldProjectGetter, oldGroupsGetter, oldUsersGetter)
                }
            }
            is RemovedWorkItemEventHandlerImpl.WorkItemRemovedDTO -> {
                // The item is already gone, so it is not matched against filters. Only the
                // payload's accessibility check against the owner and the issue's project decides
                // who is told.
                val project = toTransientEntity(payload.issue, transientEntityStore).toXd<XdIssue>().project
                subscriptionsForWorkTimeSettings()?.filter { payload.isAccessible(XdUser.naturalWrap(it.output.owner), project) }?.forEach { subscription ->
                    SubscriptionsQueue(null, lock).doHandleSubscription(
                        "work item removed",
                        createChunk(subscription, RemoveWorkItemEvent(payload.target.toString())),
                        subscription,
                        subscription.output.owner
                    )?.expire()
                }
            }
            is RemovedCommentEventHandlerImpl.CommentRemovedDTO -> {
                val issue = toTransientEntity(payload.issue, transientEntityStore).toXd<XdIssue>()
                val workItems = issue.workItems
                if (workItems.isNotEmpty()) {
                    // No old-state getters are passed, so processIssueChange skips its
                    // access-change branch for this payload.
                    processIssueChange(issue, workItems)
                }
            }
        }
    }

    /**
     * For each returned pair, the subscription is removed from the list under its own
     * workTimeSettings key; the first element of the pair is not used. A key whose list becomes
     * empty is removed, so the map never holds empty lists.
     */
    fun List<Pair<TransientEntity, WorkItemsSubscription>>.expire() {
        lock.withLock {
            val s = subscriptions.beginWrite()
            this.forEach { (_, subscription) ->
                val current = s[subscription.workTimeSettings] ?: return@forEach

                // The filter uses equality, so duplicate entries of the same subscription are all
                // removed together.
                val other = current.filter { it != subscription }
                if (other.isNotEmpty()) {
                    s.put(subscription.workTimeSettings, other)
                } else {
                    s.removeKey(subscription.workTimeSettings)
                }

            }
            s.endWrite()
        }
    }

    /**
     * Close all subscriptions associated with a store
     * @param store
     */
    fun close(store: TransientEntityStore) {
        var workTimeSettings: TransientEntity? = null

        // The snapshot is scanned without the lock, and only the first key whose store matches is
        // taken.
        for (entry in subscriptions.current) {
            if (entry.key.store == store) {
                workTimeSettings = entry.key
                break
            }
        }

        // If no instance found, then we have nothing listening from this store
        if (workTimeSettings == null) {
            return
        }

        // This local list shadows the field, which is why the map is reached through
        // `this.subscriptions` below.
        val subscriptions = ArrayList<WorkItemsSubscription>()
        lock.withLock {
            val s = this.subscriptions.beginWrite()
            // The subscriptions are collected and their key removed under the lock. They are
            // closed only after the lock is released, so a slow close does not block other
            // writers.
            s[workTimeSettings]?.let { subscriptions.addAll(it) }
            s.removeKey(workTimeSettings)
            s.endWrite()
        }

        subscriptions.filter { !it.output.isClosed }
            .forEach {
                // Each close failure is logged separately, so one failing output does not stop the
                // remaining ones from closing.
                try {
                    it.output.close()
                } catch (e: Throwable) {
                    liveUpdateLog.error(e, WorkItemsListenerContainerCloseErrorMessage(store))
                }
            }

    }

    override fun createChunk(subscription: Subscription, event: ITypedEvent): OutboundEvent {
        return super.createChunk(subscription, event)
    }

    override fun onEvent(event: InMemoryEvent) {
        super.onEvent(event)
    }

    /**
     * For each live subscription, picks a removal or an update for the issue's filter-matching
     * work items. A deleted issue always yields removals. Access-change payloads (any old getter
     * given) compare old and new read access, and other payloads re-check the advanced query only
     * within the subscription's project folder.
     */
    private fun processIssueChange(
        issue: XdIssue,
        workItems: XdQuery<XdIssueWorkItem>,
        oldProjectGetter: (() -> XdProject)? = null,
        oldGroupsGetter: (() -> XdQuery<XdUserGroup>)? = null,
        oldUsersGetter: (() -> XdQuery<XdUser>)? = null
    ) {
        val subs = subscriptionsForWorkTimeSettings() ?: return
        subs.forEach { s ->
            val filterData = s.filterData
            // True only on the DirectDTO path, where the old getters are supplied.
            val checkReadAccess = oldGroupsGetter != null || oldUsersGetter != null || oldProjectGetter != null
            val me = XdUser.naturalWrap(s.output.owner)
            val project = filterData.folder as? XdProject
            if (issue.deleted) {
                workItemRemoved(getMatchingWorkItems(workItems, filterData), s)
            } else if (checkReadAccess) {
                val canRead = issue.isAccessible(Operation.READ, me)
                val couldRead = isReadAccessible(issue, me, oldGroupsGetter, oldUsersGetter, oldProjectGetter)
                // True when the owner could read the issue before the change but cannot now.
                val justLostAccess = !canRead && couldRead
                val oldProject = oldProjectGetter?.invoke()
                if (canRead || couldRead) {
                    // `&&` binds tighter than `||`. For example, if an issue moves from project A
                    // to B and the subscription's folder is A, then oldProject == project gives a
                    // removal. Losing access, or time tracking being disabled in the current
                    // project, also gives a removal.
                    if (oldProject != null && oldProject == project || justLostAccess || !issue.project.timeTrackingSettings.enabled) {
                        workItemRemoved(getMatchingWorkItems(workItems, filterData), s)
                    } else if (canRead) {
                        if (project == null || project == issue.project) {
                            //matching against issue has additional overhead - do not match against issue if
                            //- issue already matches advanced filter
                            //- issue did not match to advanced filter before
                            //- issue has just changed folder
                            //matching ignoring issue may be incorrect in case if issue has just changed filter
                            if (filterData.parseResult == null && (oldProject != null || !couldRead) ||
                                matchesIssue(filterData, issue, me)
                            ) {
                                // Taken when there is no parsed query and the issue either changed
                                // project or has just become readable, or when the issue matches
                                // the query.
                                workItemUpdated(getMatchingWorkItems(workItems, filterData)
                                    .filter { it.isAccessible(Operation.READ, me) }, s)
                            } else {
                                // Items are filtered by the owner's read access before either an
                                // update or a removal is sent.
                                val matchingItems = getMatchingWorkItems(workItems, filterData)
                                    .filter { it.isAccessible(Operation.READ, me) }
                                if (matchesIssue(filterData, issue, me)) {
                                    workItemUpdated(matchingItems, s)
                                } else {
                                    workItemRemoved(matchingItems, s)
                                }
                            }
                        }
                    }
                }
            } else if (project == null || issue.project == project) {
                // Without old state, only subscriptions with no project folder or with the issue's
                // own project are considered.
                val matchingItems = getMatchingWorkItems(workItems, filterData)
                    .filter { it.isAccessible(Operation.READ, me) }
                // Nothing is sent unless at least one matching item is readable and the issue
                // itself is readable.
                if (matchingItems.isNotEmpty() && issue.isAccessible(Operation.READ, me)) {
                    // Without a parsed query, this path sends nothing.
                    if (filterData.parseResult != null) {
                        if (matchesIssue(filterData, issue, me)) {
                            workItemUpdated(matchingItems, s)
                        } else {
                            workItemRemoved(matchingItems, s)
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the match as the subscription owner by setting a temporary server principal, which the
     * finally block always unsets, even if matching throws.
     */
    private fun matchesIssue(filterData: WorkItemsFilterData, issue: XdIssue, me: XdUser): Boolean {
        return try {
            principalManager.setTemporaryServerPrincipal(me)
            contextFactory.createSearchContext(me).apply {
                filterData.folder?.let { folder ->
                    contextFolders = listOf(folder)
                }
            }
            // A null parseResult counts as a match.
            return filterData.parseResult?.matchesDocument(issue) ?: true
        } finally {
            principalManager.unsetTemporaryServerPrincipal()
        }
    }

    /**
     * Reads the whole query into a list, keeping only items that pass the filter's item-level
     * check without looking at the issue.
     */
    private fun getMatchingWorkItems(workItems: XdQuery<XdIssueWorkItem>, filterData: WorkItemsFilterData): List<XdIssueWorkItem> {
        return workItems.asIterable()
            .filter { filterData.matchesIgnoreIssue(it) }
    }

    private fun workItemRemoved(
        matchingItems: List<XdIssueWorkItem>,
        s: WorkItemsSubscription
    ) {
        // Sends one removal event per item, each through its own queue, and expires whatever
        // subscriptions that send reports.
        matchingItems.forEach { item ->
            SubscriptionsQueue(null, lock).doHandleSubscription(
                "work item removed",
                createChunk(s, RemoveWorkItemEvent(item.entityId.toString())),
                s,
                s.output.owner
            )?.expire()
        }
    }

    private fun workItemUpdated(matchingItems: List<XdIssueWorkItem>, s: WorkItemsSubscription) {
        // Sends one update event per item, carrying the wrapped work item, and expires whatever
        // subscriptions that send reports.
        matchingItems.forEach { item ->
            SubscriptionsQueue(null, lock).doHandleSubscription(
                "work item updated",
                createChunk(s, UpdateWorkItemEvent(XodusDatabase.wrap(IssueWorkItem::class.java, item.entity))),
                s,
                s.output.owner
            )?.expire()
        }
    }

    private fun subscriptionsForWorkTimeSettings(): Iterable<WorkItemsSubscription>? {
        // Looks up subscriptions under the current work time settings entity. Those whose owner is
        // removed are skipped here but stay in the map. Returns null when the key has no entry.
        return subscriptions.current[workTimeSettings.entity as TransientEntity]?.filter { !it.output.owner.isRemoved }
    }

}
