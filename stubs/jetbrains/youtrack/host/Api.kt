// Stand-in for YouTrack's REST framework under /api: finds the resource a path names (root resources, properties of
// entities as sub-resources, elements by id), runs GET, POST and DELETE on it in one transaction, reads request bodies
// into incoming entities and writes entities as JSON with YouTrack's `fields=` projection.
package jetbrains.youtrack.host

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.fasterxml.jackson.databind.node.ObjectNode
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.Article
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.Project
import jetbrains.charisma.persistent.pluginPart
import jetbrains.charisma.persistence.user.profile.UserProfilePlugin
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.components.SequenceGetter
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.ReadOnlyEntity
import jetbrains.gap.resource.components.impl.SingletonRootEntityResource
import jetbrains.gap.resource.components.impl.delegate.ReadOnlySequenceWithSubResources
import jetbrains.gap.resource.components.impl.delegate.SingleValueWithSubResources
import jetbrains.gap.resource.components.impl.link.ChildLink
import jetbrains.gap.resource.components.impl.entity.ChildEntitySequenceElementResource
import jetbrains.gap.resource.metadata.GapDelegate
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.youtrack.core.flush
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.gaprest.db.DatabaseEntities
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.resource.ChildEntityResource
import jetbrains.youtrack.gaprest.db.resource.XodusChildEntitySequenceResource
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.filters.GapRequests
import jetbrains.youtrack.gaprest.filters.gapRequest
import jetbrains.youtrack.spring.runtime.ServiceLocator
import net.bytebuddy.ByteBuddy
import net.bytebuddy.description.method.MethodDescription
import net.bytebuddy.dynamic.loading.ClassLoadingStrategy
import net.bytebuddy.implementation.MethodDelegation
import net.bytebuddy.implementation.bind.annotation.Origin
import net.bytebuddy.implementation.bind.annotation.RuntimeType
import net.bytebuddy.implementation.bind.annotation.SuperCall
import net.bytebuddy.implementation.bind.annotation.This
import net.bytebuddy.matcher.ElementMatchers.isFinal
import net.bytebuddy.matcher.ElementMatchers.isGetter
import net.bytebuddy.matcher.ElementMatchers.not
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import org.glassfish.jersey.server.ResourceConfig
import org.springframework.context.ApplicationContext
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider
import org.springframework.core.type.filter.AnnotationTypeFilter
import org.springframework.core.type.filter.AssignableTypeFilter
import javax.servlet.http.HttpServletRequest
import javax.ws.rs.DELETE
import javax.ws.rs.ForbiddenException
import javax.ws.rs.GET
import javax.ws.rs.HeaderParam
import javax.ws.rs.NotFoundException
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.Produces
import javax.ws.rs.QueryParam
import javax.ws.rs.core.Context
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.Response
import kotlin.reflect.KCallable
import kotlin.reflect.KClass
import kotlin.reflect.KVisibility
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberFunctions
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.jvmErasure

fun apiApplication(context: ApplicationContext): ResourceConfig = ResourceConfig()
    .register(ApiResource(context))
    .register(UserGroupResource(context))
    .register(UserRenameResource(context)).register(ProjectRenameResource(context))
    .register(OldRestExceptionMapper())
    .register(CustomFieldTypeChangeResource(context)).register(LocaleSettingsResource(context))
    .register(CommandsResource())
    .register(WorkflowExampleResource())
    .register(EventSourceResource())

/** A REST entity reached as a property, as an element of a root sequence [sequence], or of a to-many link [list]. */
class EntityNode(val entity: Entity, val sequence: XodusRootEntitySequenceResource<*, *>? = null, val list: ListNode? = null)

/** The entities of a collection property of [owner]; adding to and removing from a to-many link change it. */
class ListNode(val items: List<Entity>, val owner: Entity, val collection: Collection<*>, val type: KClass<*>) {
    val isLink get() = collection is DatabaseEntities<*>

    /** The to-many link, for a user who may change its owner. */
    @Suppress("UNCHECKED_CAST")
    fun link(): MutableCollection<Entity> {
        if (!isLink) throw javax.ws.rs.NotAllowedException("GET")
        if (!owner.canUpdate()) throw ForbiddenException()
        return collection as MutableCollection<Entity>
    }
}

@Path("{path: .+}")
@Produces("application/json;charset=UTF-8", "*/*")
class ApiResource(private val context: ApplicationContext) {
    @Context
    private lateinit var request: HttpServletRequest

    @GET
    fun get(@PathParam("path") path: String, @QueryParam("fields") fields: String?) = call(fields) {
        ApiNavigation.read(ApiNavigation.find(context, path))
    }

    @POST
    fun post(@PathParam("path") path: String, @QueryParam("fields") fields: String?, body: String?) = call(fields) {
        val json = ObjectMapper().readTree(body?.takeIf { it.isNotBlank() } ?: "{}")
        CopyRoutes.post(path, request.getParameter("draftId"), json) ?: ApiNavigation.write(ApiNavigation.find(context, path, post = true), json)
    }

    @DELETE
    fun delete(@PathParam("path") path: String) = call(null) {
        ApiNavigation.delete(ApiNavigation.find(context, path))
        null
    }

    private fun call(fields: String?, action: () -> Any?): Response {
        GapRequests.current.set(request)
        try {
            return transactional {
                val result = action()
                flush()
                result as? Response
                    ?: Response.ok(ObjectMapper().writeValueAsString(Json.write(result, Json.fields(fields))), MediaType.APPLICATION_JSON_TYPE).build()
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
            .map { ServiceLocator.context?.getBeanProvider(it)?.ifAvailable ?: it.getDeclaredConstructor().newInstance() }
    }

    /** The resource that [path] names: a root resource of the plugin (or its POST method), or one of the host's own routes. */
    fun find(context: ApplicationContext, path: String, post: Boolean = false): Any {
        val segments = path.trim('/').split('/')
        for (root in roots) {
            val rootPath = root.javaClass.getAnnotation(Path::class.java).value.trim('/').split('/')
            if (segments.take(rootPath.size) != rootPath) continue
            val rest = segments.drop(rootPath.size)
            val method = root.javaClass.methods.firstOrNull {
                post && it.isAnnotationPresent(POST::class.java) && (it.getAnnotation(Path::class.java)?.value?.trim('/') ?: "") == rest.joinToString("/")
            }
            return if (method != null) MethodNode(root, method) else rest.fold(root, ::child)
        }
        if (segments.size >= 4 && segments[0] == "users" && segments[2] == "profiles") {
            val user = if (segments[1] == "me") loggedInUser else XdUser.findUser(segments[1]) ?: throw NotFoundException()
            val plugin = context.getBeansOfType(UserProfilePlugin::class.java).values.firstOrNull { it.getName() == segments[3] }
                ?: throw NotFoundException()
            val profile = plugin.get(XodusDatabase.wrap(User::class.java, user.entity)) as Entity
            val mayUpdate = user == loggedInUser || security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP)
            return segments.drop(4).fold(ProfileNode(profile, mayUpdate) as Any, ::child)
        }
        if (segments.size >= 4 && segments[0] == "users" && segments[2] == "activities") return userActivity(context, segments)
        if (segments.size == 3 && segments[0] == "issues" && segments[2] == "activities") {
            return IssueActivities.list(context, XdIssue.findByIdReadable(segments[1]) ?: XdIssue.findById(segments[1]) ?: throw NotFoundException())
        }
        if (segments.size >= 2 && segments[0] == "articles") {
            val article = XdArticle.findByIdReadable(segments[1]) ?: throw NotFoundException()
            return segments.drop(2).fold(EntityNode(XodusDatabase.wrap(Article::class.java, article.entity)) as Any, ::child)
        }
        if (segments == listOf("issues") && !post) return searchIssues(gapRequest?.getParameter("query"))
        if (segments.size >= 2 && segments[0] == "issues") {
            val issue = XdIssue.findByIdReadable(segments[1]) ?: XdIssue.findById(segments[1]) ?: throw NotFoundException()
            return segments.drop(2).fold(EntityNode(XodusDatabase.wrap(Issue::class.java, issue.entity)) as Any, ::child)
        }
        if (segments.size >= 3 && segments[0] == "admin" && segments[1] == "projects") {
            val project = XdProject.findByShortName(segments[2]) ?: XdProject.findById(segments[2]) ?: throw NotFoundException()
            return segments.drop(3).fold(EntityNode(XodusDatabase.wrap(Project::class.java, project.entity)) as Any, ::child)
        }
        if (segments == listOf("admin", "userJobs")) return UserJobs.all()
        throw NotFoundException("No resource at /api/$path")
    }

    class ProfileNode(val profile: Entity, val mayUpdate: Boolean)

    /** A POST method of a root resource, run with the request body and headers. */
    class MethodNode(val resource: Any, val method: Method)

    /** The node a path segment names below [node]. */
    fun child(node: Any, segment: String): Any = when (node) {
        is XodusRootEntitySequenceResource<*, *> -> EntityNode(node.getElement(segment), node)
        is XodusChildEntitySequenceResource<*, *> -> {
            node.assertAccess()
            @Suppress("UNCHECKED_CAST")
            val resource = node as XodusChildEntitySequenceResource<*, DatabaseEntity>
            resource.getElementResource(resource.getAll().firstOrNull { it.id == segment } ?: throw NotFoundException())
        }
        is ListNode -> EntityNode(node.items.firstOrNull { it.id == segment && it.canAccess() } ?: throw NotFoundException(), list = node)
        is DelegateBasedSubResourceGetter<*> -> node.getSubResource(segment)
        is ReadOnlySequenceWithSubResources<*, *> -> node.getElementById(segment)
        is SequenceGetter<*> -> {
            @Suppress("UNCHECKED_CAST")
            val getter = node as SequenceGetter<Any>
            getter.getElementResource(getter.getAll().firstOrNull { (it as Entity).id == segment && it.canAccess() } ?: throw NotFoundException())
        }
        else -> property(node, segment)
    }

    /** The entity a resource stands for. */
    private fun entityOf(node: Any): Entity? = when (node) {
        is Entity -> node
        is EntityNode -> node.entity
        is ProfileNode -> node.profile
        is SingletonRootEntityResource<*> -> node.doGet()
        is ChildEntitySequenceElementResource<*, *> -> node.doGet()
        is SingleValueWithSubResources<*> -> node.element
        is ReadOnlyEntity<*> -> node.element
        is ChildLink<*, *> -> node.doGet() as Entity?
        is ChildEntityResource<*, *> -> node.doGet()
        else -> null
    }

    /** The sub-resource serving property [name] of the entity behind [owner]: its factory's, or its value. */
    fun property(owner: Any, name: String): Any {
        val entity = entityOf(owner) ?: throw NotFoundException()
        if (!entity.canAccess()) throw NotFoundException()
        @Suppress("UNCHECKED_CAST")
        val property = entity::class.memberProperties.firstOrNull { it.name == name && it.visibility == KVisibility.PUBLIC } as KProperty1<Entity, Any?>?
            ?: return pluginPart(entity as DatabaseEntity, name)?.let { if (it is Entity) EntityNode(it) else it } ?: throw NotFoundException("No property $name")
        val delegate = GapDelegate.of(entity, name)
        delegate?.factory?.let { factory ->
            val third: Any? = if (factory is ReadOnlyResourceFactory<*, *>) delegate.filter else PropertyMetaData<Entity, Any?>(name, factory, delegate.filter)
            val method = factory.javaClass.methods.first { it.name == "getSubResourceForEntity" && it.parameterCount == 3 }
            return method.invoke(factory, entity, property, third) ?: throw NotFoundException()
        }
        return when (val value = property.get(entity)) {
            is Entity -> EntityNode(value)
            is Collection<*> -> ListNode(value.filterIsInstance<Entity>().filter { delegate?.filter?.invoke(entity, it) ?: true }, entity, value,
                property.returnType.arguments.first().type!!.jvmErasure)
            null -> throw NotFoundException()
            else -> value
        }
    }

    /**
     * Only a SequenceGetter node is filtered by `query` and paged by `$skip` and `$top` here, and
     * every other collection comes back whole, unlike YouTrack's REST API, which pages its
     * collections by `$skip` and `$top`.
     */
    fun read(node: Any): Any? = when (node) {
        is XodusRootEntitySequenceResource<*, *> -> node.getAll()
        is XodusChildEntitySequenceResource<*, *> -> {
            node.assertAccess()
            node.getAll()
        }
        is ListNode -> node.items.filter { it.canAccess() }
        is ReadOnlySequenceWithSubResources<*, *> -> node.getAll()
        is SequenceGetter<*> -> node.filterAll(gapRequest?.getParameter("query")).filter { it !is Entity || it.canAccess() }
            .drop(gapRequest?.getParameter("\$skip")?.toIntOrNull() ?: 0)
            .take(gapRequest?.getParameter("\$top")?.toIntOrNull() ?: node.defaultTopValue).toList()
        else -> entityOf(node)?.also { if (!it.canAccess()) throw NotFoundException() } ?: node
    }

    @Suppress("UNCHECKED_CAST")
    fun write(node: Any, body: JsonNode): Any? = when (node) {
        is XodusRootEntitySequenceResource<*, *> ->
            (node as XodusRootEntitySequenceResource<jetbrains.youtrack.gaprest.db.DatabaseEntity, *>).doCreate(Json.read(body, node.type.kotlin))
        is XodusChildEntitySequenceResource<*, *> -> {
            val resource = node as XodusChildEntitySequenceResource<*, DatabaseEntity>
            val type = resource.property.returnType.arguments.first().type!!.jvmErasure
            resource.doApply(Json.read(body, type) as DatabaseEntity)
        }
        is ChildEntitySequenceElementResource<*, *> -> {
            val resource = node as ChildEntitySequenceElementResource<*, DatabaseEntity>
            resource.doSet(Json.read(body, resource.element::class))
        }
        is MethodNode -> {
            val arguments = node.method.parameters.map { parameter ->
                parameter.getAnnotation(HeaderParam::class.java)?.let { gapRequest!!.getHeader(it.value) ?: "" } ?: when (parameter.type) {
                    List::class.java -> {
                        val element = (parameter.parameterizedType as ParameterizedType).actualTypeArguments[0]
                            .let { if (it is java.lang.reflect.WildcardType) it.upperBounds[0] else it } as Class<*>
                        body.map { Json.read(it, element.kotlin) }
                    }
                    else -> Json.read(body, parameter.type.kotlin)
                }
            }
            try {
                node.method.invoke(node.resource, *arguments.toTypedArray()).let { if (it is Sequence<*>) it.toList() else it }
            } catch (e: java.lang.reflect.InvocationTargetException) {
                throw e.targetException
            }
        }
        is ReadOnlyEntity<*> -> throw javax.ws.rs.NotAllowedException("GET")
        is ListNode -> node.link().let { link -> Json.read(body, node.type as KClass<Entity>).find().also { link.add(it) } }
        is ChildLink<*, *> -> {
            if (!(node.parent as Entity).canUpdate()) throw ForbiddenException()
            (node as ChildLink<*, Entity?>).doSet(Json.read(body, node.property.returnType.jvmErasure as KClass<Entity>))
        }
        is ChildEntityResource<*, *> ->
            (node as ChildEntityResource<*, DatabaseEntity>).doSet(Json.read(body, node.property.returnType.jvmErasure) as DatabaseEntity)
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
                node.list?.takeIf { it.isLink }?.let { list ->
                    list.link().remove(node.entity)
                    return
                }
                val entity = node.entity as? DatabaseEntity ?: throw javax.ws.rs.NotAllowedException("GET")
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
        val values = LinkedHashMap<String, Any?>()
        body.fields().forEach { (name, value) ->
            if (name == "id") values[name] = value.asText()
            else member(type, name)?.let { values[name] = convert(value, it.returnType) }
        }
        return incoming(type, values)
    }

    /** Property [name] of [type]: a public Kotlin property, or a `getName()` function, or an `isName()` one. */
    private fun member(type: KClass<*>, name: String): KCallable<*>? =
        type.memberProperties.firstOrNull { it.name == name && it.visibility == KVisibility.PUBLIC }
            ?: type.memberFunctions.firstOrNull { (it.name == "get" + name.replaceFirstChar { c -> c.uppercase() } || name.startsWith("is") && it.name == name) && it.parameters.size == 1 }

    private val incomingClasses = ConcurrentHashMap<Class<*>, Class<*>>()

    /**
     * An incoming entity of [type] with [values]. The host's entities read provided values through their open getters,
     * so an incoming one is of a subclass whose getters answer a provided value first.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> incoming(type: KClass<T>, values: MutableMap<String, Any?>): T {
        val subclass = incomingClasses.getOrPut(type.java) {
            if (Modifier.isFinal(type.java.modifiers)) type.java
            else ByteBuddy().subclass(type.java).method(isGetter<MethodDescription>().and(not(isFinal())))
                .intercept(MethodDelegation.to(ProvidedValue::class.java)).make()
                .load(type.java.classLoader, ClassLoadingStrategy.Default.WRAPPER).loaded
        }
        return (subclass.getDeclaredConstructor().newInstance() as T).also { (it as Entity).incoming = values }
    }

    object ProvidedValue {
        @JvmStatic
        @RuntimeType
        fun get(@This entity: Any, @Origin method: Method, @SuperCall getter: Callable<Any?>): Any? {
            val name = method.name.removePrefix("get").removePrefix("is").replaceFirstChar { it.lowercase() }
            val values = (entity as Entity).incoming
            return if (values != null && name in values) values[name] else getter.call()
        }
    }

    private fun convert(value: JsonNode, type: kotlin.reflect.KType): Any? {
        val target = type.jvmErasure
        return when {
            value.isNull -> null
            Entity::class.java.isAssignableFrom(target.java) -> read(value, value["\$type"]?.let { named(target, it.asText()) } ?: target)
            Collection::class.java.isAssignableFrom(target.java) -> value.map { convert(it, type.arguments.first().type!!) }.toMutableList()
            (target == Int::class || target == Long::class) && !value.isIntegralNumber -> throw javax.ws.rs.BadRequestException("A whole number is expected, not $value")
            target == Int::class -> value.asInt()
            target == Long::class -> value.asLong()
            target == Boolean::class -> value.asBoolean()
            target == String::class -> value.asText()
            else -> ObjectMapper().treeToValue(value, target.java)
        }
    }

    private val subclasses = ConcurrentHashMap<KClass<*>, List<KClass<*>>>()

    /** The class a body's `$type` names for an abstract [type]: its subclass of that simple name, as [writeObject] names it. */
    private fun named(type: KClass<*>, name: String): KClass<*>? = if (!type.isAbstract) null else subclasses.getOrPut(type) {
        ClassPathScanningCandidateComponentProvider(false).apply { addIncludeFilter(AssignableTypeFilter(type.java)) }
            .findCandidateComponents("jetbrains").map { Class.forName(it.beanClassName).kotlin }
    }.firstOrNull { it.simpleName == name }

    fun write(value: Any?, fields: Map<String, Any?>?): JsonNode = when (value) {
        null -> nodes.nullNode()
        is String -> nodes.textNode(value)
        is Int -> nodes.numberNode(value)
        is Long -> nodes.numberNode(value)
        is Double -> nodes.numberNode(value)
        is Boolean -> nodes.booleanNode(value)
        is Enum<*> -> nodes.textNode(value.name)
        is Collection<*> -> nodes.arrayNode().apply { value.filter { it !is Entity || it.canAccess() }.forEach { add(write(it, fields)) } }
        else -> writeObject(value, fields ?: mapOf("id" to null))
    }

    private fun writeObject(value: Any, fields: Map<String, Any?>): ObjectNode {
        val result = nodes.objectNode()
        var type: Class<*> = value.javaClass
        while (type.isAnonymousClass || type.name.contains("\$ByteBuddy\$")) type = type.superclass
        result.put("\$type", type.simpleName)
        fields.forEach { (name, sub) ->
            val member = member(value::class, name) ?: return@forEach
            @Suppress("UNCHECKED_CAST")
            result.set<JsonNode>(name, write(member.call(value), sub as Map<String, Any?>?))
        }
        return result
    }
}
