/*
 * Checks two guards. ControlRefreshGate folds requests made during a running refresh into one
 * rerun. ControlRevisionGuard lets a commit through only for the revision last set by update.
 */
package family.mcd.agent

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class ControlGuardsTest {
    @Test
    fun requestsWhileARefreshRunsCollapseIntoOneRerun() {
        val gate = ControlRefreshGate()
        assertTrue(gate.request())
        // Requests during a run return false, yet the first complete returns true to ask for one
        // rerun. The next complete returns false and leaves the gate idle for a fresh request.
        assertFalse(gate.request())
        assertFalse(gate.request())
        assertTrue(gate.complete())
        assertFalse(gate.complete())
        assertTrue(gate.request())
    }

    @Test
    fun onlyTheCurrentRevisionCommits() {
        val guard = ControlRevisionGuard()
        val commits = mutableListOf<String>()
        guard.update("r1") { commits += "update" }
        assertTrue(guard.commitIfCurrent("r1") { commits += "r1" })
        assertFalse(guard.commitIfCurrent("r0") { commits += "r0" })
        // A stale revision throws here rather than returning false. A null revision skips the
        // check and passes the block's value through.
        assertThrows(IllegalStateException::class.java) { guard.withRevision("r0") { commits += "stale" } }
        assertEquals(7, guard.withRevision(null) { 7 })
        assertEquals(listOf("update", "r1"), commits)
    }
}
