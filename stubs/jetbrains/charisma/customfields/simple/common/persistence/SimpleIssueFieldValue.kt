// Stand-in for YouTrack's search-query value of a simple custom field (a value typed in a query, e.g. "3h").
package jetbrains.charisma.customfields.simple.common.persistence

import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue

abstract class SimpleIssueFieldValue<T>(
    override val fieldValue: T,
    val presentation: String,
    val description: String,
    val ordinal: Int
) : IFieldValue<T> {
    /** The field that this value stands for when the query gives no field name. */
    abstract fun getAloneField(): IField?

    override fun toString() = presentation
}
