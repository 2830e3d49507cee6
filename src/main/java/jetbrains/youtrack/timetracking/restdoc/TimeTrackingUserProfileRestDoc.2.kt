package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class TimeTrackingUserProfileRestDoc : GapDocContainer(TimeTrackingUserProfileRestDocClosure)
