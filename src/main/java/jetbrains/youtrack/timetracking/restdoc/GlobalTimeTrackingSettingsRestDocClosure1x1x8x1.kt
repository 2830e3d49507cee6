/*
 * Takes no arguments and always returns true, so its type is inferred as () -> Boolean.
 */
package jetbrains.youtrack.timetracking.restdoc

val GlobalTimeTrackingSettingsRestDocClosure1x1x8x1 = { true }
