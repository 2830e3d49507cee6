package jetbrains.youtrack.timetracking

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject

import kotlin.reflect.KMutableProperty1

// Reference to the issue's project property
internal object TimeTrackingProviderImplIssueProject : KMutableProperty1<XdIssue, XdProject> by XdIssue::project
