/*
 * Gives callers a shortcut to the security service bean, which is looked up by name on each read.
 */
@file:JvmName("IssueWorkItemSecurityServiceKt")

package jetbrains.youtrack.timetracking.plugin

import jetbrains.youtrack.spring.runtime.ServiceLocator

val issueWorkItemSecurityService: IssueWorkItemSecurityService
    get() = ServiceLocator.getBean("issueWorkItemSecurityService") as IssueWorkItemSecurityService
