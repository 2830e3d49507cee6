/*
 * Checks the constraints on the work time settings and the way periods are parsed and formatted.
 * It uses the settings object directly, inside transactions opened by asUser rather than through
 * HTTP. Values changed by a test are set back to 480 minutes and 5 days before it ends.
 */
package jetbrains.youtrack.timetracking

import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.youtrack.core.flush
import jetbrains.youtrack.timetracking.TestHost.asUser
import jetbrains.youtrack.timetracking.plugin.FormatArgumentException
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class WorkTimeSettingsTest {
    /**
     * Applies change as root and flushes, expecting validation to fail, and returns the error
     * message. The refused values are not kept, as the check for 480 after them shows.
     */
    private fun refused(change: () -> Unit): String = assertThrows<ConstraintsValidationException> {
        asUser("root") {
            change()
            flush()
        }
    }.message!!

    @Test
    fun `work time settings keep a day within 24 hours and a week within 7 days`() {
        assertTrue(refused { workTimeSettings.minutesADay = 0 }.contains("zero"))
        assertTrue(refused { workTimeSettings.minutesADay = -60 }.contains("negative"))
        assertTrue(refused { workTimeSettings.minutesADay = 25 * 60 }.contains("24 hours"))
        assertTrue(refused { workTimeSettings.daysAWeek = 0 }.contains("days"))
        assertTrue(refused { workTimeSettings.daysAWeek = 8 }.contains("7 days"))
        asUser("root") { assertEquals(480, workTimeSettings.minutesADay) }
    }

    @Test
    fun `periods are parsed and formatted with the configured day and week`() {
        asUser("jane") {
            // A week is 5 work days of 480 minutes: 2400 + 960 + 180 + 30 = 3570 minutes.
            assertEquals(5 * 480 + 2 * 480 + 3 * 60 + 30, workTimeSettings.getMinutes(workTimeSettings.parse("1w 2d 3h 30m")))
            // A bare number is read as hours, so 3 gives 180.
            assertEquals(180, workTimeSettings.getMinutes(workTimeSettings.parse("3")))
            assertEquals("1w 2d 3h 30m", workTimeSettings.format(5 * 480 + 2 * 480 + 210))
            assertThrows<FormatArgumentException> { workTimeSettings.parse("3 apples") }
        }
        asUser("root") {
            // With 6-hour days and 4-day weeks, 1w 1d 1h is 1440 + 360 + 60 = 1860 minutes, and
            // format turns 1860 back into the same text.
            workTimeSettings.minutesADay = 360
            workTimeSettings.daysAWeek = 4
            assertEquals(4 * 360 + 360 + 60, workTimeSettings.getMinutes(workTimeSettings.parse("1w 1d 1h")))
            assertEquals("1w 1d 1h", workTimeSettings.format(4 * 360 + 360 + 60))
            // Restores 480 and 5, which the other tests expect.
            workTimeSettings.minutesADay = 480
            workTimeSettings.daysAWeek = 5
        }
    }
}
