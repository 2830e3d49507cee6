// Stand-in for YouTrack's import helper: runs an import the way the host runs one.
package jetbrains.youtrack.admin

import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes
import jetbrains.youtrack.api.application.ruleEngineDisabled
import jetbrains.youtrack.api.application.runWith

object ImportUtil {
    /** Runs [import] with the workflow rules off: imported data is taken as it is. */
    fun doImport(import: _FunctionTypes._void_P0_E0) = runWith(ruleEngineDisabled) { import.invoke() }
}
