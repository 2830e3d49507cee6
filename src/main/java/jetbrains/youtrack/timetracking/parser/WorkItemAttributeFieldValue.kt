/*
 * Wraps one work item attribute value as a search value, labelled by its name with a fixed type
 * string and never executing commands. matchesContext keeps it only where every project in the
 * search context uses the value in its time tracking settings. isAccessible defers to READ access
 * on the value's prototype.
 */
package jetbrains.youtrack.timetracking.parser

import jetbrains.charisma.parser.DoNothingCommandExecutorFactory
import jetbrains.charisma.parser.filter.XdEntityFieldValue
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.timetracking.Localization
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributeValue
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.toSet

class WorkItemAttributeFieldValue(value: XdWorkItemAttributeValue) : XdEntityFieldValue<XdWorkItemAttributeValue>(value, value.name, "work item custom field", 0), DoNothingCommandExecutorFactory {

    override val description: String
        get() = Localization.workItemCustomField()

    override fun matchesContext(context: ISearchContext): Boolean {
        // These are projects whose time tracking settings list this value; unlike the filter, this
        // does not check whether tracking is enabled.
        val valueProjects = fieldValue.attributes
                .mapDistinct { it.timeTrackingSettings }
                .mapDistinct { it.project }

        val projects = context.projects
        // Null or empty context projects impose no limit, so the value matches; otherwise every
        // context project must be in valueProjects, e.g. context {A} with the value in {A, B}
        // passes.
        if (projects?.any() == true) {
            if (!valueProjects.toSet().containsAll(context.projects!!)) {
                return false
            }
        }

        return true
    }

    override fun isAccessible(context: IContext, user: XdUser): Boolean {
        // Access is checked on the prototype, so every value of one prototype shares the same
        // visibility.
        return isAccessible(fieldValue.prototype, Operation.READ, user)
    }
}
