/*
 * Named Spring bean that serves as the shared key of the relative-date prefix tree for both the
 * creator and the installer.
 */
package jetbrains.youtrack.timetracking.periodField.parser

import jetbrains.youtrack.parser.api.PrefixCollectionKey
import jetbrains.youtrack.parser.api.PrefixIterable

import org.springframework.stereotype.Component

@Component("relativeDateTreeKey")
open class RelativeDateTreeKey : PrefixCollectionKey<PrefixIterable<RelativeDatePeriodFieldValue>, RelativeDatePeriodFieldValue> {}
