/*
 * Reports to the persistence model the extension properties that time tracking adds to existing
 * entities: three on XdUserProfile, and mentionedInWorkItems on both XdIssue and XdArticle. Each
 * call to getTypeExtensions builds a new list.
 */
package jetbrains.youtrack.timetracking.persistence

import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdUserProfile
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdModelPlugin
import kotlin.reflect.KProperty1

import org.springframework.stereotype.Component

@Component("timeTrackingPersistencePlugin")
class TimeTrackingPersistencePlugin : XdModelPlugin {
    override fun getTypeExtensions(): List<KProperty1<out XdEntity, *>> = listOf(
            XdUserProfile::periodFieldFormat,
            XdUserProfile::lastCreatedWorkItem,
            XdUserProfile::ownTimesheets,
            XdIssue::mentionedInWorkItems,
            XdArticle::mentionedInWorkItems)
}
