// Stand-in for YouTrack's search key of the custom fields' names: a bean the work item field is installed under.
package jetbrains.youtrack.api.parser

import jetbrains.youtrack.parser.api.PrefixIterableKey
import org.springframework.stereotype.Component

@Component
class CustomTreeKey : PrefixIterableKey<Any>
