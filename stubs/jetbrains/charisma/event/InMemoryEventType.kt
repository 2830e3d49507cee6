// Stand-in for YouTrack's kinds of committed events as the live updates get them.
package jetbrains.charisma.event

enum class InMemoryEventType { ADD, UPDATE, REMOVE }
