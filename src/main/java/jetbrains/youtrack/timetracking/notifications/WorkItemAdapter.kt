package jetbrains.youtrack.timetracking.notifications

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.dates.dateFormats
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.workTimeSettings
import jetbrains.youtrack.timetracking.persistence.timeTrackingSettings
import kotlinx.dnq.query.toList
import kotlinx.dnq.toXd
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class WorkItemAdapter(item: Entity) {
    private val xdWorkItem: XdIssueWorkItem = item.toXd()

    val author: Entity
        get() = xdWorkItem.author.entity

    val description: String?
        get() = xdWorkItem.description

    val duration: String
        get() = workTimeSettings.format(xdWorkItem.duration)

    val date: String
        get() {
            val date = DateTime(xdWorkItem.date, DateTimeZone.UTC)
            return dateFormats.humanDate.withLocale(localizer.locale).print(date)
        }

    val type: WorkItemAttributeAdapter
        get() {
            var type = xdWorkItem.type
            return when {
                type != null -> WorkItemTypeAttributeAdapter(type)
                else -> WorkItemNoTypeAttributeAdapter()
            }
        }

    val attributes: List<WorkItemAttributeAdapter>
        get() {
            return xdWorkItem.issue.project.timeTrackingSettings.attributes
                    .toList()
                    .sortedBy { it.ordinal }
                    .mapNotNull { attr->
                        attr.getValue(xdWorkItem)?.let { WorkItemCustomAttributeAdapter(it) }
                    }
        }

    internal val entity: Entity
        get() = xdWorkItem.entity

}
