/*
 * Stores the work item types that time tracking assigns to work items, each with a name, color
 * index, ordinal and auto-attach flag. The companion object creates or re-flags the localized
 * default types, looks up a type by name, and supplies the localized label for work with no type.
 * Types reach a project through its time tracking settings, and usages is the reverse side of that
 * link. Names are checked at flush time in beforeFlush.
 */
package jetbrains.youtrack.timetracking.persistence

import java.util.Locale
import jetbrains.charisma.persistent.sortOrder.OrdinalBasedEntity
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.annotations.Access
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiDocReturns
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.flush
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.EntityContainer
import jetbrains.youtrack.core.persistent.fieldLengthConstraint
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.xdRequiredStringWithCollapsedSpacesProp
import jetbrains.youtrack.persistent.userFriendlyFail
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.creator.findOrNew
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.util.getSafe
import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdLink0_N

@ApiDoc("Represents a work type that can be assigned to a work item.")
@ApiClass
class XdWorkItemType(entity: Entity) : XdEntity(entity), EntityContainer<Entity>, OrdinalBasedEntity {
    companion object : XdNaturalEntityType<XdWorkItemType>("WorkItemType", TransientStoreContainer) {
        /**
         * Resolved on every access in the application locale, so the names found or created depend
         * on the locale set at that moment.
         */
        val defaultTypeNames
            get() = defaultTypeNamesIds.map { key ->
                localizer.getMsgInLocale(key, xdApplicationMetaData.locale)
            }

        val defaultTypeNamesIds: List<String> = listOf(
            "youtrack.timetracking.development",
            "youtrack.timetracking.testing",
            "youtrack.timetracking.documentation"
        )

        /**
         * findOrNew matches on name: an existing type with that name is reused and flagged,
         * otherwise one is created; each flush also runs the beforeFlush name check.
         */
        fun restoreDefaultAutoAttached() {
            defaultTypeNames.forEach { name ->
                findOrNew { this.name = name }.apply {
                    autoAttached = true
                    flush()
                }
            }
        }

        fun tryFindByName(name: String): XdWorkItemType? {
            // If several types share a name, only the first match is returned; null when none
            // match.
            return filter { it.name eq name }.firstOrNull()
        }

        /**
         * Uses localizedMsg, while the overload below takes an explicit locale.
         */
        val emptyValue: String
            get() = localizer.localizedMsg("WorkItemType.No_type")

        fun emptyValue(locale: Locale): String {
            return localizer.getMsgInLocale("WorkItemType.No_type", locale)
        }

    @ApiDoc("Returns the set of work item types that are available in a project.")
    @ApiDocReturns("The set of available work item types for the specified project.")
    @Deprecated("for Workflow only")
    @ApiMethod(scopes = [ApiScope.WORKFLOW])
    fun findByProject(
        @ApiDoc("The project for which work item types are returned.") project: XdProject
        ): Iterable<XdWorkItemType> {
            // Only the types linked to this project's time tracking settings, not every stored
            // type.
            return project.timeTrackingSettings.workItemTypes.asIterable()
        }
    }

    override val wrappedEntity: Entity = entity

    override val entityLocalId: Long
    get() = this.entityId.localId

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R)])
    @ApiDoc("The name of the work item type.")
    var name by xdRequiredStringWithCollapsedSpacesProp(true, default = { _, _ -> emptyValue }, constraints = fieldLengthConstraint)

    var autoAttached by xdBooleanProp()

    /**
     * Lists every settings object whose workItemTypes includes this type.
     */
    val usages: XdMutableQuery<XdTimeTrackingSettings> by xdLink0_N(XdTimeTrackingSettings::workItemTypes)

    var colorIndex by xdIntProp()

    /**
     * Sort position required by OrdinalBasedEntity.
     */
    override var ordinal by xdIntProp()

    override fun beforeFlush() {
        super.beforeFlush()
        // Skips the check for unchanged existing entities, so only new or renamed types are
        // validated.
        if (isNew || hasChanges(XdWorkItemType::name)) {
            val fixedName = getSafe(XdWorkItemType::name)?.trim()
            if (fixedName.isNullOrEmpty()) {
                // A removed entity is not passed to userFriendlyFail; otherwise the failure refers
                // to this entity.
                if (isRemoved) userFriendlyFail(localizer.localizedMsg("WorkItemType.Name_can_t_be_empty"))
                else userFriendlyFail(localizer.localizedMsg("WorkItemType.Name_can_t_be_empty"), this)
            }
        }
    }
}
