// Stand-in for YouTrack's stored references to search fields (e.g. a report's grouping field): the beans that find,
// store and wrap the fields of one kind, and an entity found by its id.
package jetbrains.charisma.keyword

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.MemoryStore
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser

/** A search field as a stored reference shows it. */
abstract class FilterField(private val _baseField: IField?) {
    val baseField: IField get() = _baseField ?: throw IllegalStateException("The filter field has no search field")

    abstract val id: String
    abstract val presentation: String
    abstract val name: String

    abstract fun find(id: String): FilterField?
    abstract fun isAccessible(): Boolean

    // The projects that use the field; null for all.
    abstract fun getUsedIn(): List<XdProject>?
    abstract fun isAccessibleInProject(project: XdProject): Boolean
}

/** Finds, stores and wraps the search fields of one kind, named by its type wildcard. */
interface FilterFieldAware {
    fun getTypeWildCard(): String
    fun find(id: String): IField?
    fun getAccessibleFilterFields(user: XdUser, types: Set<String>, includeNonFilterFields: Boolean): Iterable<IField>
    fun getFilterField(entity: Entity, linkName: String): IField?
    fun setFilterField(entity: Entity, linkName: String, field: IField?)
    fun matches(field: IField): Boolean
    fun wrap(field: IField): FilterField
}

/** The entity of that id, of any type. */
fun findEntityById(id: String): Entity? = MemoryStore.byIdString(id)
