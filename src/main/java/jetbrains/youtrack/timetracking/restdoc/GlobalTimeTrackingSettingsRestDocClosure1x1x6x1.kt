/*
 * Takes no arguments and returns true on every call, so its type is inferred as () -> Boolean.
 */
package jetbrains.youtrack.timetracking.restdoc

val GlobalTimeTrackingSettingsRestDocClosure1x1x6x1 = { true }
