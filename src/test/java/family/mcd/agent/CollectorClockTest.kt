/*
 * Checks when CollectorClock.changed treats a new sample of wall time, elapsed time and boot count
 * as a clock change against the stored JSON of an earlier one.
 */
package family.mcd.agent

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CollectorClockTest {
    private val first = CollectorClock.sample({ 1_000_000L }, { 5_000L }, boot = 2)

    private fun after(wall: Long, elapsed: Long, boot: Int = 2) =
        CollectorClock.changed(first.json(), CollectorClock.sample({ wall }, { elapsed }, boot))

    @Test
    fun aFirstReadingAndASteadyClockAreNoChange() {
        assertFalse(CollectorClock.changed(null, first))
        assertFalse(after(1_060_000L, 65_000L))
        assertFalse(after(1_063_000L, 65_000L))
    }

    @Test
    fun aNewBootOrAWallClockJumpOfMoreThanThreeSecondsIsAChange() {
        assertTrue(after(1_060_000L, 65_000L, boot = 3))
        // Elapsed moved 60,000 since first, so the steady wall reading is 1,060,000. A gap of
        // 3,000 passes, but 3,001 either way is a change.
        assertTrue(after(1_063_001L, 65_000L))
        assertTrue(after(1_056_999L, 65_000L))
    }
}
