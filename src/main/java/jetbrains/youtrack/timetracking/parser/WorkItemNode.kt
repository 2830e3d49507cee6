package jetbrains.youtrack.timetracking.parser

import jetbrains.charisma.parser.filter.BaseFieldNode
import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.api.parser.IField

// A word of an alias of one of the built-in work item fields in the field-name tree
class WorkItemNode(field: IField, alias: FieldAlias, matchingStart: Int) : BaseFieldNode<IField>(field, alias, matchingStart)
