// Stand-in for the messages of YouTrack's custom fields.
package jetbrains.charisma.customfields

object Localization {
    fun norNameOrIdWereProvided() = "Neither name nor id of the value was provided"
}
