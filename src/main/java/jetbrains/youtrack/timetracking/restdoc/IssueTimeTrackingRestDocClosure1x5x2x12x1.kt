/*
 * Writes help text through an explicit builder: a filter purpose line, accepted user forms and a
 * note on repeating the parameter.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.li
import jetbrains.youtrack.gaprest.doc.model.list
import jetbrains.youtrack.gaprest.doc.model.p

// Documentation text of the "creator" query parameter.
internal object IssueTimeTrackingRestDocClosure1x5x2x12x1 : (GapDocStringBuilder) -> Unit {
    /**
     * Every call names the builder, so the object fits wherever a closure taking a string builder
     * is expected.
     */
    override fun invoke(builder: GapDocStringBuilder) {
        builder.p { "Lets you filter work items by their creator." }
        builder.p { "Possible values:" }
        // These items match the author parameter's list, so changing one may call for the same
        // change in the other.
        builder.list {
            li { "Database ID of the user." }
            li { "Login of the user." }
            li { "<code>ringId</code> value, or the ID of the user in Hub." }
            li { "<code>me</code> value for the currently logged in user." }
        }
        // Several creators need one parameter each.
        builder.p { "Include a separate <code>creator</code> parameter in your request URI for each creator value that you want to see in the response." }
    }
}
