// Stand-in for YouTrack's entities kept in a user-defined order.
package jetbrains.charisma.persistent.sortOrder

interface OrdinalBasedEntity {
    var ordinal: Int
}
