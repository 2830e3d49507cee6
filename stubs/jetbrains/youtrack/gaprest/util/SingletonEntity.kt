// Stand-in for YouTrack's REST entities that stand alone, with no stored entity of their own.
package jetbrains.youtrack.gaprest.util

import jetbrains.gap.resource.Entity

abstract class SingletonEntity : Entity()
