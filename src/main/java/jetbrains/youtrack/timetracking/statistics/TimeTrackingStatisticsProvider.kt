/*
 * Gathers time-tracking usage figures as named integers for a statistics feature called
 * "TimeTracking". Each read of intParams runs a new set of database queries inside one
 * transactional block. The figures cover work-time settings, per-project tracking settings, work
 * item types, work items and attribute prototypes. The pairs are collected into a list and then
 * returned as a map.
 */
package jetbrains.youtrack.timetracking.statistics

import jetbrains.charisma.statistics.StateProvider
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.XdTimeTrackingSettings
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributePrototype
import jetbrains.youtrack.timetracking.persistence.timeTrackingSettings
import jetbrains.youtrack.timetracking.workTimeSettings
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query
import kotlinx.dnq.query.size
import org.springframework.stereotype.Service

@Service
class TimeTrackingStatisticsProvider : StateProvider {

    override val featureName: String = "TimeTracking"
    override val intParams: Map<String, Int>
        get() {
            val values = ArrayList<Pair<String, Int>>(10)
            // Every query and entity read below must run inside this transaction, so the list is
            // filled here and converted into a map only after the block ends.
            transactional {
                val wts = workTimeSettings
                values.add("ytsa-WorkDays" to wts.daysAWeek)
                values.add("ytsa-MinutesPerDay" to wts.minutesADay)

                // time tracking settings of all non-archived projects
                val activeTTS = XdProject
                    .query(XdProject::archived ne true)
                    .mapDistinct(XdProject::timeTrackingSettings)
                // The counts use mapDistinct, so they count distinct settings entities rather than
                // projects, and several projects sharing one settings entity add just one.
                values.add("ytsa-ProjectsWithTimeTrackingEnabled" to
                        activeTTS.query(XdTimeTrackingSettings::enabled eq true).size())
                // The "ne true" test matches both false and unset flags, so the enabled and
                // disabled counts together cover every distinct settings entity.
                values.add("ytsa-ProjectsWithTimeTrackingDisabled" to
                        activeTTS.query(XdTimeTrackingSettings::enabled ne true).size())

                val defaultNames = XdWorkItemType.defaultTypeNames
                var customWorkTypes = 0
                var defaultWorkTypes = 0
                // A type is classed as default only when its name is in defaultTypeNames, and
                // every other type is counted as custom.
                for (it in XdWorkItemType.all().asSequence()) {
                    if (defaultNames.contains(it.name)) {
                        defaultWorkTypes++
                    } else {
                        customWorkTypes++
                    }
                }
                values.add("ytsa-DefaultWorkItemTypesCount" to defaultWorkTypes)
                values.add("ytsa-CustomWorkItemTypesCount" to customWorkTypes)

                values.add("ytsa-WorkItemsCount" to XdIssueWorkItem.all().size())
                // Typed and untyped items partition the work items, so these two counts add up to
                // WorkItemsCount, and the two description counts below do the same.
                values.add("ytsa-WorkItemsWithTypeCount" to XdIssueWorkItem.query(XdIssueWorkItem::type ne null).size())
                values.add("ytsa-WorkItemsWithNoTypeCount" to XdIssueWorkItem.query(XdIssueWorkItem::type eq null).size())
                values.add("ytsa-WorkItemsWithDescription" to XdIssueWorkItem.query(XdIssueWorkItem::description.ne(null))
                    .size())
                values.add("ytsa-WorkItemsWithoutDescription" to XdIssueWorkItem.query(XdIssueWorkItem::description.eq(null))
                    .size())

                values.add("ytsa-WorkAttributePrototypes" to XdWorkItemAttributePrototype.all().size())
                // Each filter runs the settings query again and counts attributes per entity. For
                // example, entities with 0, 1 and 3 attributes give counts of 1, 0 and 1, and an
                // entity with no attributes lands in none of the three buckets.
                values.add("ytsa-ProjectsWithOneWorkAttribute" to activeTTS.asIterable().filter { it.attributes.size()  == 1}.size)
                values.add("ytsa-ProjectsWithTwoWorkAttribute" to activeTTS.asIterable().filter { it.attributes.size()  == 2}.size)
                values.add("ytsa-ProjectsWithMoreWorkAttribute" to activeTTS.asIterable().filter { it.attributes.size()  > 2}.size)
            }

            // All the keys are distinct, so toMap drops no entries.
            return values.toMap()
        }
}
