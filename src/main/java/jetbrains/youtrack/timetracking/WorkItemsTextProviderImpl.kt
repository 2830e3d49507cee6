/*
 * Collects the text of an issue's work items into one string, for use in search. For each work
 * item, the description is appended first, then the type name if present, each followed by the
 * same fixed suffix.
 */
package jetbrains.youtrack.timetracking

import jetbrains.youtrack.api.search.WorkItemsTextProvider
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.timetracking.persistence.workItems

import kotlinx.dnq.query.asSequence

import org.springframework.stereotype.Service

@Service("workItemsTextProvider")
class WorkItemsTextProviderImpl  : WorkItemsTextProvider {

    override fun getWorkItemsText(issue: XdIssue): String {
        val builder = StringBuilder()
        for (workItem in issue.workItems.asSequence()) {
            builder.append(workItem.description + " a the.")
            // Without this check an untyped item would add the literal text "null" plus the
            // suffix, because a null string plus text yields "null".
            if (workItem.type != null) {
                builder.append(workItem.type?.name + " a the.")
            }
        }

        return builder.toString()
    }

}
