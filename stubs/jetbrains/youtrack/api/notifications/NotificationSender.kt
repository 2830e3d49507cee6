// Stand-in for YouTrack's notification sender: after each commit, the stored events a mapper takes become one message a
// watcher (subject, body rendered with FreeMarker from the category's template, the JSON export), written as files into a
// mailbox folder instead of being mailed.
package jetbrains.youtrack.api.notifications

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.ObjectMapper
import freemarker.cache.ClassTemplateLoader
import freemarker.template.Configuration
import freemarker.template.DefaultObjectWrapper
import freemarker.template.SimpleHash
import freemarker.template.TemplateHashModel
import freemarker.template.TemplateModel
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.notifications.export.ChangeDataSerializer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.core.watch.watchRules
import jetbrains.youtrack.event.category.AddEntityCategoryMixin
import jetbrains.youtrack.event.persistent.EventProducerImpl
import kotlinx.dnq.toXd
import mu.KotlinLogging
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component
import org.springframework.util.ClassUtils
import java.io.File
import java.io.StringWriter
import java.util.concurrent.atomic.AtomicLong
import javax.annotation.PostConstruct

private val logger = KotlinLogging.logger {}

/** The mailbox folder: the system property `mailbox` or env MAILBOX, else youtrack-mailbox in the temp folder. */
val mailboxFolder: File
    get() = File(System.getProperty("mailbox") ?: System.getenv("MAILBOX") ?: File(System.getProperty("java.io.tmpdir"), "youtrack-mailbox").path)

@Component
class NotificationSender {
    @Autowired(required = false)
    var mappers: List<EventNotificationMapper> = emptyList()

    @Autowired(required = false)
    var templates: List<EventComponentTemplateDescriptor> = emptyList()

    @Autowired(required = false)
    var serializers: List<ChangeDataSerializer<*>> = emptyList()

    private val consumer: (List<Event>) -> Unit = { send(it) }
    private val sequence = AtomicLong()
    private val json = ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL)

    @PostConstruct
    fun install() {
        EventProducerImpl.storedEventConsumers.addIfAbsent(consumer)
    }

    /** Whether [mapper] takes [event]: its category's, or any of the target type when the category heads that group. */
    private fun takes(mapper: EventNotificationMapper, event: Event): Boolean {
        val category = mapper.category
        val head = category is AddEntityCategoryMixin && category.isGroupHead() && category.getTargetType() == event.target.type
        return head || category.match(event)
    }

    /** Writes the messages of [events] (one a mapper, changed entity and watcher); a failure is logged, the commit stands. */
    fun send(events: List<Event>) = try {
        transactional {
            events.filter { !(it.target as TransientEntity).isRemoved }.distinctBy { it.target }.forEach { event ->
                mappers.filter { takes(it, event) }.forEach { mapper -> send(mapper, event) }
            }
        }
    } catch (e: Exception) {
        logger.error(e) { "Notifications not sent" }
    }

    private fun send(mapper: EventNotificationMapper, event: Event) {
        val issue = event.container.toXd<XdIssue>()
        val author = event.author?.getProperty("login") as String?
        val recipients = watchRules.of(issue.project.shortName)
            .filter { it.mask and mapper.getEventMask(event) != 0 && it.login != author }
            .mapNotNull { XdUser.findUser(it.login) }
            .filter { security.hasPermission(it, Permission.READ_ISSUE, issue.project) }
        if (recipients.isEmpty()) return
        val adapter = mapper.createAdapter(event)
        val subject = "[YouTrack] ${issue.idReadable}: ${adapter.getPresentation()}"
        val body = "${issue.idReadable} ${issue.summary.orEmpty()}\n" +
            (if (event.memberName == null) "$author added:\n" else "$author changed:\n") + render(mapper, adapter)
        val export = json.writerWithDefaultPrettyPrinter().writeValueAsString(mapOf(
            "issue" to issue.idReadable, "author" to author, "timestamp" to event.timestamp, "category" to mapper.getCategoryName(),
            "added" to exported(adapter.getAddedPresentation()), "removed" to exported(adapter.getRemovedPresentation())))
        recipients.forEach { user ->
            val folder = File(mailboxFolder, user.login).apply { mkdirs() }
            File(folder, "${event.timestamp}-${sequence.incrementAndGet()}.eml").writeText(
                "To: ${user.login}\nSubject: $subject\n\n$body\n--- application/json\n$export\n")
        }
    }

    /** The values as the serializers of their entity types write them; other values as their names. */
    private fun exported(values: List<NamedValue<Any>>): List<Any> = values.map { value ->
        val entity = value.value as? Entity
        serializers.firstOrNull { it.getEntityType() == entity?.type }?.asEntityValueJson(value, value.name, entity!!) ?: value.name
    }

    /** The category's template, from the folder of its descriptor's class, over the adapter (`event`) and its members. */
    private fun render(mapper: EventNotificationMapper, adapter: AbstractEventNotificationAdapter<*>): String {
        val descriptor = templates.firstOrNull { it.getEventCategory() === mapper.category } ?: return adapter.getPresentation() + "\n"
        val configuration = Configuration(Configuration.VERSION_2_3_33).apply {
            templateLoader = ClassTemplateLoader(ClassUtils.getUserClass(descriptor), "")
            objectWrapper = EntityObjectWrapper
        }
        val model = SimpleHash(EntityObjectWrapper)
        model.put("event", adapter)
        adapter.javaClass.methods.filter { it.name.startsWith("get") && it.parameterCount == 0 && it.name != "getClass" }
            .forEach { getter -> getter.invoke(adapter)?.let { model.put(getter.name.removePrefix("get").replaceFirstChar(Char::lowercase), it) } }
        return StringWriter().also { configuration.getTemplate(descriptor.templateName).process(model, it) }.toString()
    }
}

/** Shows an entity in a template as its properties and links by name. */
private object EntityObjectWrapper : DefaultObjectWrapper(Configuration.VERSION_2_3_33) {
    override fun wrap(obj: Any?): TemplateModel? = if (obj !is Entity) super.wrap(obj) else object : TemplateHashModel {
        override fun get(key: String): TemplateModel? = wrap(obj.getProperty(key) ?: obj.getLink(key))
        override fun isEmpty() = false
    }
}
