// Stand-in for YouTrack's date search service: how dates are grouped when a search shows them.
package jetbrains.charisma.parser

import jetbrains.youtrack.api.parser.DateGrouping

object dateFieldService {
    /** The grouping of dates that may lie in the future; the stand-in shows dates as they are. */
    fun createFutureDateGrouping(): DateGrouping = object : DateGrouping {}
}
