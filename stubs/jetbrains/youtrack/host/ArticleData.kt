// Stand-in for the articles of YouTrack's database: loads the data file's `articles` (id `<project>-A-<number>`, summary).
package jetbrains.youtrack.host

import com.fasterxml.jackson.databind.JsonNode
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdProject

fun loadArticle(data: JsonNode) {
    val id = data["id"].asText()
    XdArticle.new {
        project = XdProject.findByShortName(id.substringBefore("-A-"))!!
        numberInProject = id.substringAfter("-A-").toLong()
        summary = data["summary"]?.asText()
    }
}
