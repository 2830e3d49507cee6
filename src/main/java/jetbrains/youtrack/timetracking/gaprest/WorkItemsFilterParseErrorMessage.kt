/*
 * Turns a ParseError into its message text, for reporting filter parse failures.
 */
package jetbrains.youtrack.timetracking.gaprest

import jetbrains.youtrack.api.parser.ParseError

internal object WorkItemsFilterParseErrorMessage : (ParseError) -> CharSequence {
  override fun invoke(it: ParseError): CharSequence = it.message
}
