// Stand-in for YouTrack's search-query values: the open end of a range ("?" in "1h .. ?").
package jetbrains.charisma.keyword

import jetbrains.youtrack.api.parser.IFieldValue

class OpenRangeFieldValue : IFieldValue<Nothing?> {
    override val fieldValue: Nothing? get() = null
}
