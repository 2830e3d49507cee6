// Stand-in for YouTrack's principal manager under its older package name: the same object as jetbrains.youtrack.core.security.principalManager.
package jetbrains.charisma.main

import jetbrains.mps.webr.userManagement.runtime.PrincipalManager

val principalManager: PrincipalManager get() = jetbrains.youtrack.core.security.principalManager
