// Stand-in for YouTrack's search-query values: a value that stands for an entity, found by a word of its name.
package jetbrains.charisma.parser.filter

import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntity

// [matchingStart] is where in the name the matched word starts.
abstract class XdEntityFieldValue<T : XdEntity>(value: T, val name: String, private val typeName: String, private val matchingStart: Int) : BaseFieldValue<T> {
    override val fieldValue: T = value

    open val description: String get() = typeName

    // Found by the start of its name, not by a later word.
    val isPrimary: Boolean get() = matchingStart == 0

    // Whether the value may be used within the context's projects.
    open fun matchesContext(context: ISearchContext): Boolean = true

    abstract fun isAccessible(context: IContext, user: XdUser): Boolean

    override fun toString() = name
}
