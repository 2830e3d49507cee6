// Stand-in for YouTrack's watch rules: who watches a project's issues, and of which changes he wants to hear (the rule's bits).
package jetbrains.youtrack.core.watch

import com.fasterxml.jackson.databind.JsonNode
import java.util.concurrent.CopyOnWriteArrayList

/** The kinds of changes a watch rule asks notifications of; [mask] is the rule's bit. */
enum class RuleType(val mask: Int) {
    NOTIFY_ON_ISSUE_UPDATE(1),
    NOTIFY_ON_TIME_TRACKING(2);
}

/** [login] watches the issues of project [project]; [mask] holds the bits of the [RuleType]s on. */
class WatchRule(val login: String, val project: String, val mask: Int)

/** The watch rules of the host's data. */
object watchRules {
    val rules = CopyOnWriteArrayList<WatchRule>()

    /** The rules of project [shortName]. */
    fun of(shortName: String): List<WatchRule> = rules.filter { it.project == shortName }

    /** Loads the data file's `watchRules`: user, project and the rule types on. */
    fun load(data: JsonNode) = data.forEach { rule ->
        val mask = rule["rules"].sumOf { RuleType.valueOf(it.asText()).mask }
        rules.add(WatchRule(rule["user"].asText(), rule["project"].asText(), mask))
    }
}
