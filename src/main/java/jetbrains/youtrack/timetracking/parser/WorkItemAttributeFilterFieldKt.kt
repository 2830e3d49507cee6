/*
 * Finds the category filter field for a prototype by looking under its localized presentation name
 * and matching nodes by prototype.
 */
@file:JvmName("WorkItemAttributeFilterFieldKt")

package jetbrains.youtrack.timetracking.parser

import jetbrains.charisma.keyword.BaseField
import jetbrains.charisma.parser.filter.BaseFieldNode
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.timetracking.Localization
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributePrototype

fun XdWorkItemAttributePrototype.findFilterField(): IField? {
    // Only WorkItemAttributeNode nodes whose field refers to this exact prototype match.
    return BaseField.findCategoryField(Localization.workItemCustomFieldPresentation(name)) { it: BaseFieldNode<*> ->
        it is WorkItemAttributeNode && it.field.prototype == this
    }
}
