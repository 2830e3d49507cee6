/*
 * Gathers time-tracking usage counters for a statistics report. In one transaction on the
 * transient store, it reads the global work-week settings and counts projects that are not
 * archived by whether time tracking is enabled. It also splits work item types into default and
 * custom by name and counts work items with and without a type. It returns the results as a
 * name-to-integer map.
 */
package jetbrains.youtrack.timetracking

import jetbrains.charisma.statistics.StatisticsCommonParamsProvider
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.XdTimeTrackingSettings
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.size
import org.springframework.stereotype.Service

@Service
class TimeTrackingStatisticsProvider : StatisticsCommonParamsProvider {
    override fun getIntParams(): Map<String, Int> {
        val params = ArrayList<Pair<String, Int>>(10)

        // Every settings read and query runs inside this block; params is filled here and turned
        // into a map only after the block returns.
        DnqUtils.getTransientStore().transactional {
            val settings = workTimeSettings
            params.add("ytsa-WorkDays" to settings.daysAWeek)
            params.add("ytsa-MinutesPerDay" to settings.minutesADay)

            val activeProjectsTimeTrackingSettings =
                XdTimeTrackingSettings.filter { ne(it.project.archived, true) }
            params.add("ytsa-ProjectsWithTimeTrackingEnabled" to
                    activeProjectsTimeTrackingSettings.filter { it.enabled eq true }.size())
            params.add("ytsa-ProjectsWithTimeTrackingDisabled" to
                    activeProjectsTimeTrackingSettings.filter { ne(it.enabled, true) }.size())

            val defaultWorkTypeNames = XdWorkItemType.getDefaultTypeNames()

            // Work item types whose name is one of the default names count as default, all others as custom
            var customWorkTypes = 0
            var defaultWorkTypes = 0
            XdWorkItemType.all().asSequence().forEach {
                if (defaultWorkTypeNames.contains(it.name)) defaultWorkTypes++
                else customWorkTypes++
            }

            params.add("defaultWorkItemTypesCount" to defaultWorkTypes)
            params.add("customWorkItemTypesCount" to customWorkTypes)
            params.add("workItemsCount" to XdIssueWorkItem.all().size())
            params.add("workItemsWithTypeCount" to XdIssueWorkItem.filter { ne(it.type, null) }.size())
            params.add("workItemsWithNoTypeCount" to XdIssueWorkItem.filter { it.type eq null }.size())
        }

        // toMap keeps the last value for a repeated key; the nine keys added above are all
        // distinct, so each survives.
        return params.toMap()
    }
}
