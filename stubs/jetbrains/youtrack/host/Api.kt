// Stand-in for YouTrack's REST framework under /api: finds the resource a path names (root resources, properties of
// entities as sub-resources, elements by id), runs GET, POST and DELETE on it in one transaction, reads request bodies
// into incoming entities and writes entities as JSON with YouTrack's `fields=` projection.
package jetbrains.youtrack.host

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.fasterxml.jackson.databind.node.ObjectNode
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistence.user.profile.UserProfilePlugin
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.SingletonRootEntityResource
import jetbrains.gap.resource.components.impl.entity.ChildEntitySequenceElementResource
import jetbrains.gap.resource.metadata.GapDelegate
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.youtrack.core.flush
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.resource.XodusChildEntitySequenceResource
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource
import jetbrains.youtrack.gaprest.filters.GapRequests
import org.glassfish.jersey.server.ResourceConfig
import org.springframework.context.ApplicationContext
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider
import org.springframework.core.type.filter.AnnotationTypeFilter
import javax.servlet.http.HttpServletRequest
import javax.ws.rs.DELETE
import javax.ws.rs.ForbiddenException
import javax.ws.rs.GET
import javax.ws.rs.NotFoundException
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.Produces
import javax.ws.rs.QueryParam
import javax.ws.rs.core.Context
import kotlin.reflect.KClass
import kotlin.reflect.KVisibility
import kotlin.reflect.KProperty1
import kotlin.reflect.full.createInstance
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.jvmErasure

fun apiApplication(context: ApplicationContext): ResourceConfig = ResourceConfig()
    .register(ApiResource(context))
    .register(OldRestExceptionMapper())

/** A REST entity reached as a property of [parent], or as an element of a root sequence [sequence]. */
class EntityNode(val entity: Entity, val sequence: XodusRootEntitySequenceResource<*, *>? = null)

/** A plain list of entities. */
class ListNode(val items: List<Entity>)

@Path("{path: .+}")
@Produces("application/json;charset=UTF-8")
class ApiResource(private val context: ApplicationContext) {
    @Context
    private lateinit var request: HttpServletRequest

    @GET
    fun get(@PathParam("path") path: String, @QueryParam("fields") fields: String?) = call(fields) {
        ApiNavigation.read(ApiNavigation.find(context, path))
    }

    @POST
    fun post(@PathParam("path") path: String, @QueryParam("fields") fields: String?, body: String?) = call(fields) {
        ApiNavigation.write(ApiNavigation.find(context, path), ObjectMapper().readTree(body?.takeIf { it.isNotBlank() } ?: "{}"))
    }

    @DELETE
    fun delete(@PathParam("path") path: String) = call(null) {
        ApiNavigation.delete(ApiNavigation.find(context, path))
        null
    }

    private fun call(fields: String?, action: () -> Any?): String {
        GapRequests.current.set(request)
        try {
            return transactional {
                val result = action()
                flush()
                ObjectMapper().writeValueAsString(Json.write(result, Json.fields(fields)))
            }
        } finally {
            GapRequests.current.set(null)
        }
    }
}

object ApiNavigation {
    /** The plugin's root resources: classes with a JAX-RS path that are no old REST resources. */
    private val roots: List<Any> by lazy {
        val scanner = ClassPathScanningCandidateComponentProvider(false)
        scanner.addIncludeFilter(AnnotationTypeFilter(Path::class.java))
        scanner.findCandidateComponents("jetbrains.youtrack.timetracking")
            .map { Class.forName(it.beanClassName) }
            .filter { !jetbrains.mps.webr.rpc.rest.runtime.Resource::class.java.isAssignableFrom(it) }
            .map { it.getDeclaredConstructor().newInstance() }
    }

    /** The resource that [path] names: a root resource of the plugin, or one of the host's own routes. */
    fun find(context: ApplicationContext, path: String): Any {
        val segments = path.trim('/').split('/')
        for (root in roots) {
            val rootPath = root.javaClass.getAnnotation(Path::class.java).value.trim('/').split('/')
            if (segments.take(rootPath.size) == rootPath) return segments.drop(rootPath.size).fold(root, ::child)
        }
        if (segments.size >= 4 && segments[0] == "users" && segments[2] == "profiles") {
            val user = if (segments[1] == "me") loggedInUser else XdUser.findUser(segments[1]) ?: throw NotFoundException()
            val plugin = context.getBeansOfType(UserProfilePlugin::class.java).values.firstOrNull { it.getName() == segments[3] }
                ?: throw NotFoundException()
            val profile = plugin.get(XodusDatabase.wrap(User::class.java, user.entity)) as Entity
            val mayUpdate = user == loggedInUser || security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP)
            return segments.drop(4).fold(ProfileNode(profile, mayUpdate) as Any, ::child)
        }
        throw NotFoundException("No resource at /api/$path")
    }

    class ProfileNode(val profile: Entity, val mayUpdate: Boolean)

    /** The node a path segment names below [node]. */
    fun child(node: Any, segment: String): Any = when (node) {
        is XodusRootEntitySequenceResource<*, *> -> EntityNode(node.getElement(segment), node)
        is XodusChildEntitySequenceResource<*, *> -> {
            node.assertAccess()
            @Suppress("UNCHECKED_CAST")
            val resource = node as XodusChildEntitySequenceResource<*, jetbrains.youtrack.gaprest.db.DatabaseEntity>
            resource.getElementResource(resource.getAll().firstOrNull { it.id == segment } ?: throw NotFoundException())
        }
        is ListNode -> EntityNode(node.items.firstOrNull { it.id == segment && it.canAccess() } ?: throw NotFoundException())
        is DelegateBasedSubResourceGetter<*> -> node.getSubResource(segment)
        else -> property(node, segment)
    }

    /** The entity a resource stands for. */
    private fun entityOf(node: Any): Entity? = when (node) {
        is Entity -> node
        is EntityNode -> node.entity
        is ProfileNode -> node.profile
        is SingletonRootEntityResource<*> -> node.doGet()
        is ChildEntitySequenceElementResource<*, *> -> node.doGet()
        else -> null
    }

    /** The sub-resource serving property [name] of the entity behind [owner]: its factory's, or its value. */
    fun property(owner: Any, name: String): Any {
        val entity = entityOf(owner) ?: throw NotFoundException()
        if (!entity.canAccess()) throw NotFoundException()
        @Suppress("UNCHECKED_CAST")
        val property = entity::class.memberProperties.firstOrNull { it.name == name && it.visibility == KVisibility.PUBLIC } as KProperty1<Entity, Any?>?
            ?: throw NotFoundException("No property $name")
        val delegate = GapDelegate.of(entity, name)
        delegate?.factory?.let { factory ->
            val third: Any? = if (factory is ReadOnlyResourceFactory<*, *>) delegate.filter else PropertyMetaData<Entity, Any?>(name, factory, delegate.filter)
            val method = factory.javaClass.methods.first { it.name == "getSubResourceForEntity" && it.parameterCount == 3 }
            return method.invoke(factory, entity, property, third) ?: throw NotFoundException()
        }
        return when (val value = property.get(entity)) {
            is Entity -> EntityNode(value)
            is Collection<*> -> ListNode(value.filterIsInstance<Entity>().filter { delegate?.filter?.invoke(entity, it) ?: true })
            null -> throw NotFoundException()
            else -> value
        }
    }

    fun read(node: Any): Any? = when (node) {
        is XodusRootEntitySequenceResource<*, *> -> node.getAll()
        is XodusChildEntitySequenceResource<*, *> -> {
            node.assertAccess()
            node.getAll()
        }
        is ListNode -> node.items.filter { it.canAccess() }
        else -> entityOf(node)?.also { if (!it.canAccess()) throw NotFoundException() } ?: node
    }

    @Suppress("UNCHECKED_CAST")
    fun write(node: Any, body: JsonNode): Any? = when (node) {
        is XodusRootEntitySequenceResource<*, *> ->
            (node as XodusRootEntitySequenceResource<jetbrains.youtrack.gaprest.db.DatabaseEntity, *>).doCreate(Json.read(body, node.type.kotlin))
        is XodusChildEntitySequenceResource<*, *> -> {
            val resource = node as XodusChildEntitySequenceResource<*, jetbrains.youtrack.gaprest.db.DatabaseEntity>
            val type = resource.property.returnType.arguments.first().type!!.jvmErasure
            resource.doApply(Json.read(body, type) as jetbrains.youtrack.gaprest.db.DatabaseEntity)
        }
        is ChildEntitySequenceElementResource<*, *> -> {
            val resource = node as ChildEntitySequenceElementResource<*, jetbrains.youtrack.gaprest.db.DatabaseEntity>
            resource.doSet(Json.read(body, resource.element::class))
        }
        is ProfileNode -> {
            if (!node.mayUpdate) throw ForbiddenException()
            node.profile.also { it.updateFrom(Json.read(body, it::class)) }
        }
        else -> {
            val entity = entityOf(node) ?: throw javax.ws.rs.NotAllowedException("POST")
            if (!entity.canAccess()) throw NotFoundException()
            (node as? EntityNode)?.sequence?.assertUpdateAccess()
            if (!entity.canUpdate()) throw ForbiddenException()
            entity.also { it.updateFrom(Json.read(body, it::class)) }
        }
    }

    fun delete(node: Any) {
        when (node) {
            is ChildEntitySequenceElementResource<*, *> -> node.doDelete()
            is EntityNode -> {
                val entity = node.entity as? jetbrains.youtrack.gaprest.db.DatabaseEntity ?: throw javax.ws.rs.NotAllowedException("GET")
                val sequence = node.sequence
                if (sequence != null) sequence.assertUpdateAccess() else if (!entity.canUpdate()) throw ForbiddenException()
                entity.delete()
            }
            else -> throw javax.ws.rs.NotAllowedException("GET")
        }
    }
}

/** REST entities from and to JSON. */
object Json {
    private val nodes = JsonNodeFactory.instance

    /** `a,b(c,d)` as a tree: a field with no sub-fields maps to null. */
    fun fields(text: String?): Map<String, Any?> {
        var i = 0
        val source = text ?: "id"
        fun level(): Map<String, Any?> {
            val result = LinkedHashMap<String, Any?>()
            while (i < source.length && source[i] != ')') {
                val start = i
                while (i < source.length && source[i] !in ",()") i++
                val name = source.substring(start, i).trim()
                var sub: Map<String, Any?>? = null
                if (i < source.length && source[i] == '(') {
                    i++
                    sub = level()
                    i++
                }
                if (name.isNotEmpty()) result[name] = sub
                if (i < source.length && source[i] == ',') i++
            }
            return result
        }
        return level()
    }

    /** An incoming entity of [type] with the body's properties, as provided. */
    fun <T : Any> read(body: JsonNode, type: KClass<T>): T {
        val entity = type.createInstance()
        val values = LinkedHashMap<String, Any?>()
        (entity as Entity).incoming = values
        body.fields().forEach { (name, value) ->
            if (name == "id") values[name] = value.asText()
            else type.memberProperties.firstOrNull { it.name == name }?.let { values[name] = convert(value, it.returnType) }
        }
        return entity
    }

    private fun convert(value: JsonNode, type: kotlin.reflect.KType): Any? {
        val target = type.jvmErasure
        return when {
            value.isNull -> null
            Entity::class.java.isAssignableFrom(target.java) -> read(value, target)
            Collection::class.java.isAssignableFrom(target.java) -> value.map { convert(it, type.arguments.first().type!!) }.toMutableList()
            target == Int::class -> value.asInt()
            target == Long::class -> value.asLong()
            target == Boolean::class -> value.asBoolean()
            target == String::class -> value.asText()
            else -> ObjectMapper().treeToValue(value, target.java)
        }
    }

    fun write(value: Any?, fields: Map<String, Any?>?): JsonNode = when (value) {
        null -> nodes.nullNode()
        is String -> nodes.textNode(value)
        is Int -> nodes.numberNode(value)
        is Long -> nodes.numberNode(value)
        is Boolean -> nodes.booleanNode(value)
        is Enum<*> -> nodes.textNode(value.name)
        is Collection<*> -> nodes.arrayNode().apply { value.filter { it !is Entity || it.canAccess() }.forEach { add(write(it, fields)) } }
        else -> writeObject(value, fields ?: mapOf("id" to null))
    }

    private fun writeObject(value: Any, fields: Map<String, Any?>): ObjectNode {
        val result = nodes.objectNode()
        var type: Class<*> = value.javaClass
        while (type.isAnonymousClass) type = type.superclass
        result.put("\$type", type.simpleName)
        fields.forEach { (name, sub) ->
            @Suppress("UNCHECKED_CAST")
            val property = value::class.memberProperties.firstOrNull { it.name == name && it.visibility == KVisibility.PUBLIC }
                as KProperty1<Any, Any?>? ?: return@forEach
            @Suppress("UNCHECKED_CAST")
            result.set<JsonNode>(name, write(property.get(value), sub as Map<String, Any?>?))
        }
        return result
    }
}
