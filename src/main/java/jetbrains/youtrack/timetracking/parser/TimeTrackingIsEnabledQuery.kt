package jetbrains.youtrack.timetracking.parser

import jetbrains.exodus.query.NodeBase
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.timetracking.persistence.XdTimeTrackingSettings
import jetbrains.youtrack.timetracking.persistence.timeTrackingSettings
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.matches

// The projects with time tracking on
val timeTrackingIsEnabledQuery: NodeBase = XdProject::timeTrackingSettings matches (XdTimeTrackingSettings::enabled eq true)
