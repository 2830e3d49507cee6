// Stand-in for YouTrack's accessors of its built-in simple field types, looked up as Spring beans.
package jetbrains.charisma.customfields.simple.common

import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.joda.time.Period

/** The "period" field type (the time-tracking plugin's bean "periodFieldType"). */
@Suppress("UNCHECKED_CAST")
val periodFieldType: SimpleCustomFieldType<Period>
    get() = ServiceLocator.getBean("periodFieldType") as SimpleCustomFieldType<Period>
