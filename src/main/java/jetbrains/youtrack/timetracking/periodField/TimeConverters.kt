/*
 * Exposes the shared period custom field type under a name visible only within this module.
 */
package jetbrains.youtrack.timetracking.periodField

import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.customfields.simple.common.periodFieldType

internal val periodType: CustomFieldType<*, *>
    get() = periodFieldType
