/*
 * Turns issue work items into rows for a data export writer, taking at most 2000 of them from the
 * sequence up front. writeHeader emits fixed column titles and then one per requested issue field.
 * The caller then alternates hasNextDataRow and writeDataRow, which share the counter as the index
 * of the next row. Each row writes work item details, the issue, a parent ID gated on read access,
 * and then one joined text per issue field. Duration texts and per-issue field values are memoized
 * in maps that last as long as this source.
 */
package jetbrains.youtrack.timetracking.export

import jetbrains.charisma.main.isEmpty
import jetbrains.charisma.parser.dateFieldService
import jetbrains.youtrack.api.parser.DateGrouping
import jetbrains.youtrack.api.parser.FilterParam
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.reports.DataExportWriter
import jetbrains.youtrack.api.reports.ExportDataSource
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.timetracking.periodField.DurationValue
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem

class WorkItemExportDataSource(workItems: Sequence<XdIssueWorkItem>, private val issueFields: List<IField>?) : ExportDataSource {
    // the export is capped at the first 2000 work items
    private val workItems: List<XdIssueWorkItem> = workItems.take(2000).toList()
    private val size = this.workItems.size
    private var counter = 0

    /**
     * Created once and passed to every field value lookup in getFieldValues.
     */
    private val futureDateGrouping: DateGrouping = dateFieldService.createFutureDateGrouping()
    /**
     * Captured at construction, so field values are resolved for that user even if rows are
     * written later.
     */
    private val user: XdUser = loggedInUser
    /**
     * Keyed by duration, so work items with equal durations reuse one presentation string.
     */
    private val cache = HashMap<Int, String>()
    /**
     * Keyed by readable issue ID, so several work items on one issue compute field values once.
     */
    private val issueFieldsCache = HashMap<String, List<String>>()

    override val fileName: String = "work_items"

    override fun beforeStart(context: DataExportWriter) {

    }

    override fun writeHeader(context: DataExportWriter) {
        context.writeString("Creator")
        context.writeString("Author")
        context.writeString("Type")
        context.writeString("Date")
        context.writeString("Duration")
        context.writeString("Duration Presentation")
        context.writeString("Comment")
        context.writeString("Issue ID")
        context.writeString("Issue Summary")
        context.writeString("Parent ID")

        // Field columns follow the same order that getFieldValues uses for each row.
        issueFields?.forEach { context.writeString(it.presentation) }
    }

    /**
     * The counter only advances at the end of writeDataRow, so a row that throws midway is not
     * skipped.
     */
    override fun hasNextDataRow(context: DataExportWriter) = counter < size

    override fun writeDataRow(context: DataExportWriter) {
        val workItem = workItems[counter]
        val issue = workItem.issue

        context.writeString(workItem.creator.visibleName)
        context.writeString(workItem.author.visibleName)
        context.writeString(workItem.type?.name)
        context.writeDate(workItem.date)
        context.writeInteger(workItem.duration)
        val durationPresentation = cache.getOrPut(workItem.duration) {
            DurationValue(workItem.duration).getPresentation()
        }
        context.writeString(durationPresentation)
        context.writeString(workItem.description)
        context.writeString(issue.idReadable)
        context.writeString(issue.summary)
        val parent = issue.parent
        // Writes null when there is no parent or it is unreadable, keeping the column count fixed.
        context.writeString(if (parent != null && security.isAccessible(parent, Operation.READ)) parent.idReadable else null)

        if (issueFields != null && issueFields.isNotEmpty()) {
            getFieldValues(issue).forEach { context.writeString(it) }
        }

        counter++
    }


    override fun beforeEnd(context: DataExportWriter) {

    }

    private fun getFieldValues(issue: XdIssue): List<String> {
        return issueFieldsCache.computeIfAbsent(issue.idReadable) {
            val result: ArrayList<String> = ArrayList()

            issueFields?.forEach { field ->
                val issueValues = ArrayList<String?>()
                val values = field.getValues(issue, user, futureDateGrouping)
                // A field with no values still yields one entry, from its renderer applied to
                // null, so the column is not lost.
                if (values.isEmpty()) {
                    issueValues.add(field.valueRenderer?.render(null))
                } else {
                    values?.forEach { value ->
                        val param = FilterParam(field, value)
                        issueValues.add(param.getDisplayNameWithoutMe())
                    }
                }
                // Two values A and B become "A, B" in one cell.
                result.add(issueValues.joinToString(", "))
            }

            result
        }

    }
}
