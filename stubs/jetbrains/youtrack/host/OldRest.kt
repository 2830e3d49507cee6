// Stand-in for the old (webr) REST runtime: Jersey under /rest with JSON/XML pojos, transactions, @Transformer parameters and error bodies.
package jetbrains.youtrack.host

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationModule
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.mps.webr.rpc.rest.filter.runtime.Transactional
import jetbrains.mps.webr.rpc.rest.runtime.Resource
import jetbrains.mps.webr.rpc.rest.runtime.Transformer
import jetbrains.mps.webr.rpc.rest.runtime.Transformers
import jetbrains.youtrack.core.LogicException
import jetbrains.youtrack.core.transactional
import mu.KotlinLogging
import org.glassfish.jersey.internal.inject.AbstractBinder
import org.glassfish.jersey.jackson.JacksonFeature
import org.glassfish.jersey.server.ResourceConfig
import org.glassfish.jersey.server.model.Invocable
import org.glassfish.jersey.server.spi.internal.ResourceMethodInvocationHandlerProvider
import org.springframework.context.ApplicationContext
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Type
import javax.ws.rs.NotFoundException
import javax.ws.rs.Path
import javax.ws.rs.WebApplicationException
import javax.ws.rs.core.Context
import javax.ws.rs.core.HttpHeaders
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.Response
import javax.ws.rs.ext.ContextResolver
import javax.ws.rs.ext.ExceptionMapper
import javax.ws.rs.ext.ParamConverter
import javax.ws.rs.ext.ParamConverterProvider
import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement

/** The Jersey application of the old REST API: the Spring beans that are old REST resources (@Path and [Resource]). */
fun oldRestApplication(context: ApplicationContext): ResourceConfig {
    val config = ResourceConfig()
    // the resource classes, bound below to their Spring beans (Jersey then uses the beans as the resource instances)
    val resources = context.getBeansWithAnnotation(Path::class.java).values.filter { it is Resource }
    resources.forEach { config.register(it.javaClass) }
    config.register(JacksonFeature.withoutExceptionMappers())
    config.register(OldRestObjectMapper())
    config.register(TransformerParamConverters())
    config.register(OldRestExceptionMapper())
    config.register(object : AbstractBinder() {
        override fun configure() {
            bind(TransactionalResources()).to(ResourceMethodInvocationHandlerProvider::class.java)
            @Suppress("UNCHECKED_CAST")
            resources.forEach { bind(it).to(it.javaClass as Class<Any>) }
        }
    })
    return config
}

/** JSON from the pojos' JAXB annotations, as their XML is. */
class OldRestObjectMapper : ContextResolver<ObjectMapper> {
    private val mapper = ObjectMapper()
        .registerModule(JaxbAnnotationModule())
        .setSerializationInclusion(JsonInclude.Include.NON_NULL)
        .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)

    override fun getContext(type: Class<*>?): ObjectMapper = mapper
}

/** Resource methods of a @[Transactional] resource run in one transaction, including its flush at the end. */
class TransactionalResources : ResourceMethodInvocationHandlerProvider {
    override fun create(method: Invocable): InvocationHandler? {
        if (!method.handler.handlerClass.isAnnotationPresent(Transactional::class.java)) return null
        return InvocationHandler { target, m, args ->
            try {
                transactional {
                    try {
                        m.invoke(target, *(args ?: emptyArray()))
                    } catch (e: InvocationTargetException) {
                        throw e.targetException
                    }
                }
            } catch (e: Throwable) {
                // Jersey maps the target of an InvocationTargetException through the exception mappers
                throw InvocationTargetException(e)
            }
        }
    }
}

/** Path parameters marked @[Transformer]: converted by the named converter; null means 404. */
class TransformerParamConverters : ParamConverterProvider {
    override fun <T : Any?> getConverter(rawType: Class<T>, genericType: Type?, annotations: Array<out Annotation>): ParamConverter<T>? {
        val transformer = annotations.filterIsInstance<Transformer>().firstOrNull() ?: return null
        return object : ParamConverter<T> {
            override fun fromString(value: String): T {
                val result = try {
                    transactional { Transformers.convert(transformer.value, value) }
                } catch (e: WebApplicationException) {
                    throw e
                } catch (e: Exception) {
                    throw WebApplicationException(e.message, e, statusOf(e))
                }
                return rawType.cast(result ?: throw NotFoundException("Not found: '$value' (${transformer.value})"))
            }

            override fun toString(value: T): String = throw UnsupportedOperationException("Path parameters are only read")
        }
    }
}

@XmlRootElement(name = "error")
@XmlAccessorType(XmlAccessType.FIELD)
class ErrorBody(
    @field:XmlElement(name = "error") var error: String? = null,
    @field:XmlElement(name = "error_description") var description: String? = null
)

private val logger = KotlinLogging.logger {}

/** The HTTP status of an error raised by a request. */
fun statusOf(e: Throwable): Int = when (e) {
    is WebApplicationException -> e.response.status
    is ConstraintsValidationException, is LogicException, is IllegalArgumentException, is IllegalStateException,
    is JsonProcessingException -> 400
    else -> 500
}

/** The host's exceptions as HTTP errors with a body {"error": reason, "error_description": message}, XML if Accept asks it. */
class OldRestExceptionMapper : ExceptionMapper<Throwable> {
    @field:Context
    private lateinit var headers: HttpHeaders

    override fun toResponse(e: Throwable): Response {
        if (e is WebApplicationException && e.response.hasEntity()) return e.response
        if (e is InvocationTargetException) return toResponse(e.targetException)
        val status = statusOf(e)
        if (status >= 500) logger.error(e) { "Request failed" }
        val message = when (e) {
            is ConstraintsValidationException -> e.causes.joinToString("\n") { it.message ?: "" }
            else -> e.message
        }
        val reason = Response.Status.fromStatusCode(status)?.reasonPhrase ?: "Error"
        val builder = if (e is WebApplicationException) Response.fromResponse(e.response) else Response.status(status)
        return builder.entity(ErrorBody(reason, message ?: reason))
            .type(if (wantsXml()) MediaType.APPLICATION_XML_TYPE else MediaType.APPLICATION_JSON_TYPE)
            .build()
    }

    private fun wantsXml(): Boolean {
        val accepted = try {
            headers.acceptableMediaTypes
        } catch (e: RuntimeException) {
            return false
        }
        for (type in accepted) {
            if (type.isCompatible(MediaType.APPLICATION_JSON_TYPE)) return false
            if (type.isCompatible(MediaType.APPLICATION_XML_TYPE) || type.isCompatible(MediaType.TEXT_XML_TYPE)) return true
        }
        return false
    }
}
