// Stand-in for YouTrack's issue helpers.
package jetbrains.youtrack.persistent.issue

import jetbrains.youtrack.core.persistent.issue.XdIssue

fun XdIssue.calculateParent(): XdIssue? = parent
