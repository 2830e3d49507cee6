/*
 * Defines the work author search field, which takes its values from the user tree key bean, and
 * its filter. The filter accepts only values that hold an XdUser. An issue matches when the
 * searching user may search its project and the issue has a work item by that user. getWorkItems
 * queries work items of that author over all issues.
 */
package jetbrains.youtrack.timetracking.parser

import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.PrefixIterableKey
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.workItems
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.query

// "work author: <login | me>": issues with work items of the user
class WorkItemAuthorField : BuiltInWorkItemField(ServiceLocator.getBean("userTreeKey") as PrefixIterableKey<*>) {
    override val l10nKey: String
        get() = "WorkItemAuthorField.work_author"

    override val fieldFilter: BaseWorkFieldFilter = WorkItemAuthorFieldFilter()
}

open class WorkItemAuthorFieldFilter : BaseWorkFieldFilter() {

    override fun acceptsFieldValue(context: ISearchContext, activity: ISearchContext.Activity, projects: Iterable<XdProject>, value: IFieldValue<*>): Boolean {
        return matchesValueType(value)
    }

    override fun matchesValue(entity: XdIssue, value: IFieldValue<*>?, context: ISearchContext): Boolean? {
        // A missing or non-user value gives false, never null, so value is non-null past this line
        // and its fieldValue is an XdUser.
        if (!matchesValueType(value)) return false
        if (!canSearchInProject(entity.project, context.currentUser)) return false
        return entity.workItems.query(XdIssueWorkItem::author eq value!!.fieldValue as XdUser).isNotEmpty
    }

    override fun matchesValueType(value: IFieldValue<*>?): Boolean = value?.fieldValue is XdUser

    override fun getWorkItems(value: IFieldValue<*>): XdQuery<XdIssueWorkItem> =
        XdIssueWorkItem.query(XdIssueWorkItem::author eq value.fieldValue as XdUser)
}
