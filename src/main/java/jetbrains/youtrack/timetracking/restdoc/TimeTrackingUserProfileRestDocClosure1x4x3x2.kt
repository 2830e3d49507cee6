/*
 * Writes the description of the period format id into the given builder: an introductory
 * paragraph, then a list with one item for each of the four available formats.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.li
import jetbrains.youtrack.gaprest.doc.model.list
import jetbrains.youtrack.gaprest.doc.model.p

public object TimeTrackingUserProfileRestDocClosure1x4x3x2 : (GapDocStringBuilder) -> Unit {
    public override fun invoke(builder: GapDocStringBuilder) {
        builder.p {
            "The ID of the period format. The following formats are available:"
        }
        // Each item names a format id and shows an example value in that format; the last two
        // examples are the same duration, since 46h 5m is 46 × 60 + 5 = 2765 minutes.
        builder.list {
            li {
                "<code>FULL</code> : Represents a time period as a number of weeks, days, hours and minutes. For example, <code>1w 1d 1h 5m</code>."
            }
            li {
                "<code>DAYS_HOURS_MINUTES</code> : Represents a time period as a number of days, hours and minutes. For example, <code>6d 1h 5m</code>."
            }
            li {
                "<code>HOURS_MINUTES</code> : Represents a time period as a number of hours and minutes. For example, <code>46h 5m</code>."
            }
            li {
                "<code>MINUTES</code> : Represents a time period as a number of minutes. For example, <code>2765m</code>."
            }
        }
    }
}
