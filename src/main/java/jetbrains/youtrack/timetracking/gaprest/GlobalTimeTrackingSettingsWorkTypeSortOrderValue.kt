package jetbrains.youtrack.timetracking.gaprest


// The global settings' WorkTypeSortOrder value
internal object GlobalTimeTrackingSettingsWorkTypeSortOrderValue : () -> WorkTypeSortOrder {
    /**
     * A new WorkTypeSortOrder on every call; no stored value is read.
     */
    override fun invoke(): WorkTypeSortOrder = WorkTypeSortOrder()
}
