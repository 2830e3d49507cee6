package jetbrains.youtrack.timetracking.gaprest


// The global settings' WorkTypeSortOrder value
internal object GlobalTimeTrackingSettingsWorkTypeSortOrderClosure2 : () -> WorkTypeSortOrder {
    override fun invoke(): WorkTypeSortOrder = WorkTypeSortOrder()
}
