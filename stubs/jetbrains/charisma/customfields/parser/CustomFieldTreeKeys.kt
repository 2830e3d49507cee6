// Stand-in for YouTrack's custom-field search: the shared tree keys of custom-field values and their order.
package jetbrains.charisma.customfields.parser

import jetbrains.charisma.keyword.OpenRangeFieldValue
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.parser.api.PrefixIterableKey
import org.springframework.stereotype.Component

// The tree of the empty-value words of custom fields ("No <field>").
@Component("emptyCustomFieldTreeKey")
class EmptyCustomFieldTreeKey : PrefixIterableKey<IFieldValue<*>>

// The tree of the open range end ("?").
@Component("openRangeTreeKey")
class OpenRangeTreeKey : PrefixIterableKey<OpenRangeFieldValue>

// Orders custom-field values: empty values first, then by the value itself, else by its text.
val baseCustomFieldValueComparator: Comparator<IFieldValue<*>> = Comparator { v0, v1 ->
    val a = v0.fieldValue
    val b = v1.fieldValue
    when {
        a == null && b == null -> 0
        a == null -> -1
        b == null -> 1
        a is Comparable<*> && a.javaClass == b.javaClass -> {
            @Suppress("UNCHECKED_CAST")
            (a as Comparable<Any>).compareTo(b)
        }
        else -> a.toString().compareTo(b.toString())
    }
}
