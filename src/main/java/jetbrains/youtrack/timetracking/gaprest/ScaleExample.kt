package jetbrains.youtrack.timetracking.gaprest

/**
 * How a period reads before and after the work day changes length: [minutes] of [period] become [scaledMinutes],
 * shown with the new day as [scaledPresentation]; unscaled they would read [presentation].
 */
class ScaleExample(
    val period: String,
    val minutes: Int,
    val scaledMinutes: Int,
    val scaledPresentation: String,
    val presentation: String
)
