// Stand-in for the store handle of YouTrack's REST layer.
package jetbrains.youtrack.gaprest

import jetbrains.exodus.database.TransientEntityStore

val transientEntityStore = TransientEntityStore()
