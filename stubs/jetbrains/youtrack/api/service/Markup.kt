// Stand-in for YouTrack's markup renderer: the renderer is not rebuilt, text is shown as escaped plain text.
package jetbrains.youtrack.api.service

import org.apache.commons.lang3.StringEscapeUtils

class MarkupRenderBuilder {
    /** The entity whose text is rendered (for its links and attachments; plain text has none). */
    fun contextTextContainer(container: Any?) = this

    fun render(text: String?): String = StringEscapeUtils.escapeHtml4(text ?: "")
}

object markupRenderFactory {
    fun createBuilder() = MarkupRenderBuilder()
}
