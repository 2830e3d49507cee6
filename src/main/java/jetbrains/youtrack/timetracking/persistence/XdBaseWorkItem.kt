/*
 * Defines an abstract persistent work item attached to an issue, stored through the DNQ entity
 * layer. The issue link is bound to the issue's work-item collection: deleting the issue cascades
 * to its work items, and deleting a work item clears its side of the link. The description doubles
 * as the text container's markup text, and the project is read through the linked issue. When a
 * new entity is created, it records the creation time and, if someone is logged in, makes that
 * user both creator and author.
 */
package jetbrains.youtrack.timetracking.persistence

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.annotations.Access
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiMpsType
import jetbrains.youtrack.core.annotations.ApiMpsTypes
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.annotations.ApiVisualIgnore
import jetbrains.youtrack.core.persistent.XdAttachment
import jetbrains.youtrack.core.persistent.XdTextContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.loggedInUserOrNull
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.xdBlobStringProp
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdNullableLongProp
import kotlinx.dnq.xdRequiredLongProp

/**
 * The base class for issue work items.
 */
@ApiClass
@ApiVisualIgnore
@Suppress("unused")
@ApiDoc("The base class for issue work items.")
abstract class XdBaseWorkItem(entity: Entity) : XdEntity(entity), XdTextContainer {
    /**
     * Entity type registered under the name "BaseWorkItem" with the transient store container.
     */
    companion object : XdNaturalEntityType<XdBaseWorkItem>("BaseWorkItem", TransientStoreContainer) {
        /**
         * Passed as both string arguments of the issue link below, so the two ends of the
         * issue–work item association share this one name.
         */
        const val ASSOCIATION_ID = "TIME_TRACKING"
    }

    /**
     * The issue that contains work item.
     */
    var issue by xdLink1(
        XdIssue::_workItems,
        ASSOCIATION_ID,
        ASSOCIATION_ID,
        onDelete = OnDeletePolicy.CLEAR,
        onTargetDelete = OnDeletePolicy.CASCADE
    )

    /**
     * Workflows and plugins can only read the author.
     */
    @ApiProperty(access = [
        ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R),
        ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.R)
    ])
    @ApiDoc("The user to whom the work is attributed in the work item.")
    var author by xdLink1(XdUser)

    /**
     * Plugins may reassign the creator, while workflows can only read it.
     */
    @ApiProperty(access = [
        ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R),
        ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)
    ])
    @ApiDoc("The user who added the work item to the issue.")
    var creator by xdLink1(XdUser)

    /**
     * The optional text description of the work item.
     */
    @ApiProperty(access = [
        ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.RW),
        ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)
    ])
    /**
     * Stored as a nullable blob string, so long texts fit, and it is writable from both workflows
     * and plugins.
     */
    @ApiDoc("The work item description.")
    var description by xdBlobStringProp()

    /**
     * True if the description is written using Markdown format.
     */
    override var usesMarkdown by xdBooleanProp()

    /**
     * The work item's Markdown text.
     */
    override var markupText
        get() = description
        set(value) {
            // Markup text and description are one stored value, so writing either one changes
            // both.
            description = value
        }

    /**
     * The project the issue of this work item belongs to.
     */
    override val project: XdProject? get() = issue.project

    /**
     * The type of the work item.
     */
    @ApiProperty(access = [
        ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.RW),
        ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)
    ])
    /**
     * Optional link; deleting the referenced work item type clears this field instead of deleting
     * the work item.
     */
    @ApiDoc("The work item type.\n Writable since 2020.2")
    var type by xdLink0_1(XdWorkItemType, onTargetDelete = OnDeletePolicy.CLEAR)

    /**
     * The system time when the work item was created.
     */
    @ApiProperty(access = [
        ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R),
        ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.R)
    ])
    /**
     * Required epoch-millisecond value, filled in by constructor() for every new entity.
     */
    @ApiDoc("The date when the work item was created.")
    @ApiMpsType(ApiMpsTypes.INSTANT)
    var created by xdRequiredLongProp()

    /**
     * The timestamp when the work item was last updated.
     */
    @ApiProperty(access = [
        ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R),
        ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.R)
    ])
    /**
     * Nullable; nothing in this class sets it, so it stays null until other code writes it.
     */
    @ApiDoc("The date when the work item was last updated.")
    @ApiMpsType(ApiMpsTypes.INSTANT)
    var updated by xdNullableLongProp()

    /**
     * Work items have no attached files.
     */
    override val persistentFiles: XdQuery<XdAttachment>
        get() = XdAttachment.emptyQuery()

    /**
     * DNQ calls this hook once, when a new entity is created, not when an existing one is loaded.
     */
    override fun constructor() {
        created = System.currentTimeMillis()
        // With no logged-in user, the required creator and author links stay unset, so the caller
        // must assign them before the transaction is flushed.
        loggedInUserOrNull?.let { currentUser ->
            creator = currentUser
            // The author starts out as the creator but can be changed later, for example to credit
            // someone else.
            author = currentUser
        }
    }
}
