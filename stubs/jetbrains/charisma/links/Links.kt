// Stand-in for YouTrack's issue-link change tracking within a transaction.
package jetbrains.charisma.links

import jetbrains.charisma.persistent.link.DirectedLink
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.toXd
import kotlinx.dnq.util.getAddedLinks
import kotlinx.dnq.util.getRemovedLinks

fun XdIssue.getAddedLinkedIssues(link: DirectedLink): List<XdIssue> = getAddedLinks(link.dbName).map { it.toXd() }

fun XdIssue.getRemoveLinkedIssues(link: DirectedLink): List<XdIssue> = getRemovedLinks(link.dbName).map { it.toXd() }
