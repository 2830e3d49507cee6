// Stand-in for YouTrack's mention rename handlers: when a mentioned user's login or a mentioned article's id changes,
// the texts that mention it are rewritten.
package jetbrains.charisma.parser.mention

import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType

/** The entities of type [S] (in containers of type [C]) whose texts mention entities of type [T]. */
interface MentionRenameHandler<C : XdEntity, S : XdEntity, T : XdEntity> {
    /** The entities that mention [target]. */
    fun findMentioning(target: T): Sequence<S>

    fun getText(source: S): String?

    fun setText(source: S, text: String?)
}

/** Rewrites `@login` when a mentioned user's login changes. */
interface UserMentionRenameHandler<C : XdEntity, S : XdEntity> : MentionRenameHandler<C, S, XdUser>

/** Rewrites a project document's id (an article's) when it changes. */
interface ProjectDocumentMentionRenameHandler<C : XdEntity, S : XdEntity, T : XdEntity> : MentionRenameHandler<C, S, T> {
    val targetType: XdEntityType<T>
}

/** Replaces [oldMention] with [newMention] as a whole word in the texts of [handlers]' entities that mention [target]. */
fun <T : XdEntity> renameMentions(handlers: Collection<MentionRenameHandler<*, *, T>>, target: T, oldMention: String, newMention: String) {
    val word = Regex("(?<![\\w-])" + Regex.escape(oldMention) + "(?![\\w-])")
    handlers.forEach { handler ->
        @Suppress("UNCHECKED_CAST")
        handler as MentionRenameHandler<*, XdEntity, T>
        handler.findMentioning(target).toList().forEach { source ->
            handler.getText(source)?.let { handler.setText(source, word.replace(it, Regex.escapeReplacement(newMention))) }
        }
    }
}
