// Stand-in for YouTrack's markup renderer: text is shown as HTML-escaped paragraphs.
package jetbrains.youtrack.api.service

import org.apache.commons.lang3.StringEscapeUtils

class MarkupBuilder {
    private var text: String = ""
    fun text(text: String?) = also { this.text = text ?: "" }
    fun build(): String = StringEscapeUtils.escapeHtml4(text)
}

object markupRenderFactory {
    fun createBuilder() = MarkupBuilder()
}
