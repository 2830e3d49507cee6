@file:JvmName("WorkItemCategoryKt")

package jetbrains.youtrack.timetracking.event

import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.spring.runtime.ServiceLocator

/**
 * Get work item category from spring context
 */
val workItemCategory: EventCategory get() = ServiceLocator.getBean("workItemCategory") as EventCategory
