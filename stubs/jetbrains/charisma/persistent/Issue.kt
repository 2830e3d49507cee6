// Stand-in for YouTrack's REST issue entity, the plugins an issue or project serves under a name, and per-request caches.
package jetbrains.charisma.persistent

import jetbrains.charisma.customfields.rest.CustomFieldTypeAware
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.customfields.IssueCustomField
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.filters.gapRequest
import jetbrains.youtrack.spring.runtime.ServiceLocator
import javax.ws.rs.NotFoundException
import kotlin.properties.ReadOnlyProperty

open class Issue : DatabaseEntity() {
    private val stored: XdIssue by entityDelegate()

    /** The issue; an incoming one names it by its id or its readable id (DEMO-1). */
    override val xdEntity: XdIssue get() = (if (storedEntity == null) XdIssue.findByIdReadable(id) else null) ?: stored
    var summary by string()
    val idReadable: String get() = xdEntity.idReadable

    /** The fields of the issue's project, each served by the field type's [CustomFieldTypeAware] bean. */
    val customFields: List<IssueCustomField>
        get() = XodusDatabase.wrap(Project::class.java, xdEntity.project.entity).customFields
            .mapNotNull { field -> CustomFieldTypeAware.of(field.xdEntity)?.wrapIssueCustomField(this, field) }

    /** Sets each provided field's value through the issue's field of that name, as the field's own route does. */
    override fun updateFrom(that: Entity) {
        @Suppress("UNCHECKED_CAST")
        (that.incoming?.get("customFields") as List<IssueCustomField>?)?.forEach { field ->
            val name = field.incoming?.get("name")
            (customFields.firstOrNull { it.name == name } ?: throw NotFoundException("No field $name")).updateFrom(field)
        }
    }

    /** Where the issue is mentioned (read-only). */
    val mentionedIn: List<MentionedIn> get() = mentionedIn(xdEntity)

    override fun isAccessible() = xdEntity.isAccessible(Operation.READ)
    override fun canUpdate() = xdEntity.isAccessible(Operation.UPDATE)
}

interface IssuePlugin

/** A part of the issue entity that a plugin serves at /api/issues/{id}/{name}. */
interface IssuePluginExtension {
    fun get(resource: Issue): Any
    fun getName(): String
}

/** A part of the project entity that a plugin serves at /api/admin/projects/{id}/{name}. */
interface ProjectPluginExtension {
    fun get(resource: Project): Any
    fun getName(): String
}

/** The part that a plugin bean serves under [name] for [entity], if any. */
fun pluginPart(entity: DatabaseEntity, name: String): Any? = when (entity) {
    is Issue -> ServiceLocator.context?.getBeansOfType(IssuePluginExtension::class.java)?.values?.firstOrNull { it.getName() == name }?.get(entity)
    is Project -> ServiceLocator.context?.getBeansOfType(ProjectPluginExtension::class.java)?.values?.firstOrNull { it.getName() == name }?.get(entity)
    else -> null
}

/** A value made once per REST request (and anew outside one). */
fun <T> gapContextLazy(init: () -> T) = ReadOnlyProperty<Any?, T> { _, property ->
    val request = gapRequest ?: return@ReadOnlyProperty init()
    val key = "gapContextLazy.${property.name}"
    @Suppress("UNCHECKED_CAST")
    (request.getAttribute(key) as T?) ?: init().also { request.setAttribute(key, it) }
}
