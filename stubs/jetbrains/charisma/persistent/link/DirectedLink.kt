// Stand-in for YouTrack's directed issue links.
package jetbrains.charisma.persistent.link

import jetbrains.charisma.persistent.IssueLinkType

enum class LinkDirection { OUTWARD, INWARD }

class DirectedLink(val type: IssueLinkType, val direction: LinkDirection) {
    val dbName: String get() = if (direction == LinkDirection.OUTWARD) type.outward else type.inward
}
