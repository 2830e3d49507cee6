// Stand-in for two of YouTrack's administration actions under /api: a custom field prototype's type change (custom field
// settings) and the system language change (global settings).
package jetbrains.youtrack.host

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.customfields.simple.common.SimpleTypeConverter
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.youtrack.api.l10n.ITranslator
import jetbrains.youtrack.core.flush
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.core.transactional
import kotlinx.dnq.query.asSequence
import org.springframework.context.ApplicationContext
import java.util.Locale
import javax.ws.rs.BadRequestException
import javax.ws.rs.ForbiddenException
import javax.ws.rs.GET
import javax.ws.rs.NotFoundException
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.Produces

/** Runs [action] as the administrator's request: one transaction, the answer as JSON. */
private fun adminCall(action: () -> Map<String, Any?>): String {
    // The answer is the action's map as it stands: no `fields=` parameter is read and no object
    // gets a `$type`, unlike YouTrack's REST API, which shapes each answer by `fields` and gives
    // every object it writes its `$type`.
    return ObjectMapper().writeValueAsString(transactional {
        if (!security.hasPermission(loggedInUserOrNull, Permission.ADMIN_UPDATE_APP)) throw ForbiddenException()
        action().also { flush() }
    })
}

private fun body(text: String?): JsonNode = ObjectMapper().readTree(text?.takeIf { it.isNotBlank() } ?: "{}")

/**
 * POST /api/admin/customFieldSettings/customFields/{id or name} `{"fieldType":{"id":"integer"},"converter":"..."}`: the
 * prototype gets the new type through the converter bean from its type to the new one (named by `converter` when several fit).
 */
@Path("admin/customFieldSettings/customFields/{field}")
@Produces("application/json;charset=UTF-8")
class CustomFieldTypeChangeResource(private val context: ApplicationContext) {
    @POST
    fun changeType(@PathParam("field") field: String, text: String?): String = adminCall {
        val body = body(text)
        val prototype = XdCustomFieldPrototype.all().asSequence().firstOrNull { it.xdId == field || it.name == field }
            ?: throw NotFoundException("No custom field $field")
        val typeName = body["fieldType"]?.get("id")?.asText() ?: throw BadRequestException("fieldType(id) is expected")
        val type = CustomFieldType.byName(typeName) ?: throw BadRequestException("No field type $typeName")
        val fitting = context.getBeansOfType(SimpleTypeConverter::class.java).values.filter { it.from == prototype.type && it.to == type }
        val name = body["converter"]?.asText()
        val converter = fitting.singleOrNull { name == null || it.getName() == name } ?: throw BadRequestException(
            if (fitting.isEmpty()) "No converter from ${prototype.typeName} to $typeName"
            else "Name one converter: " + fitting.joinToString { "${it.getName()} (${it.localizedNameGetter()})" }
        )
        converter.assertCanConvert(prototype)
        converter.unsafeConvert(prototype)
        mapOf("id" to prototype.xdId, "name" to prototype.name, "fieldType" to mapOf("id" to prototype.typeName))
    }
}

/**
 * GET and POST /api/admin/globalSettings/localeSettings `{"locale":{"id":"de"}}`: the system language; a change runs the
 * [ITranslator] beans in ordinal order.
 */
@Path("admin/globalSettings/localeSettings")
@Produces("application/json;charset=UTF-8")
class LocaleSettingsResource(private val context: ApplicationContext) {
    @GET
    fun get(): String = adminCall { answer() }

    @POST
    fun change(text: String?): String = adminCall {
        val id = body(text)["locale"]?.get("id")?.asText() ?: throw BadRequestException("locale(id) is expected")
        val toLocale = Locale.forLanguageTag(id)
        if (!localizer.hasLanguage(toLocale)) throw BadRequestException("No language $id")
        val fromLocale = xdApplicationMetaData.locale
        if (toLocale != fromLocale) {
            context.getBeansOfType(ITranslator::class.java).values.sortedBy { it.ordinal }.forEach { it.toLocale(fromLocale, toLocale) }
            flush()
            xdApplicationMetaData.locale = toLocale
        }
        answer()
    }

    private fun answer() = mapOf("locale" to mapOf("id" to xdApplicationMetaData.locale.toLanguageTag()))
}
