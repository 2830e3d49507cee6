// Stand-in for YouTrack's core persistent helpers: text containers, attachments and constrained string properties.
package jetbrains.youtrack.core.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.XdProperty
import kotlinx.dnq.query.XdQuery
import kotlin.reflect.KProperty

class XdAttachment(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdAttachment>("Attachment", TransientStoreContainer)
}

interface XdTextContainer {
    var usesMarkdown: Boolean
    var markupText: String?
    val project: XdProject?
    val persistentFiles: XdQuery<XdAttachment>
}

interface XdMentionsProvider {
    val mentionedIssues: XdQuery<XdIssue>
}

interface EntityContainer<E> {
    val wrappedEntity: E
    val entityLocalId: Long
}

/** A string property's length limit. */
val fieldLengthConstraint: (String) -> String? = { if (it.length > 255) "The value is longer than 255 characters" else null }

/** A required string whose runs of spaces are collapsed to one; [default] answers while it is not set. */
fun <R : XdEntity> xdRequiredStringWithCollapsedSpacesProp(
    unique: Boolean = false,
    default: (R, KProperty<*>) -> String = { r, p -> throw IllegalStateException("${r.entity.type}.${p.name} is not set") },
    constraints: (String) -> String? = { null }
): XdProperty<R, String> = object : XdProperty<R, String>(null, true, unique, default) {
    override fun setValue(thisRef: R, property: KProperty<*>, value: String) {
        val collapsed = value.replace(Regex("\\s+"), " ")
        constraints(collapsed)?.let { throw IllegalArgumentException(it) }
        super.setValue(thisRef, property, collapsed)
    }
}
