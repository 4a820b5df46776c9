/*
 * Samples the wall clock between two elapsed-time readings and compares a new sample with a stored
 * one to detect a reboot or a jump in the wall clock. Reading.json writes the fields that
 * changed() reads back.
 */
package family.mcd.agent

import org.json.JSONObject

object CollectorClock {
    data class Reading(val wall: Long, val before: Long, val after: Long, val boot: Int) {
        fun json(): JSONObject = JSONObject()
            .put("wall", wall)
            .put("before", before)
            .put("after", after)
            .put("boot", boot)
    }

    fun sample(wall: () -> Long, elapsed: () -> Long, boot: Int): Reading {
        val before = elapsed()
        // Reading the wall clock between two elapsed readings bounds its offset from elapsed time
        // to the range [wall - after, wall - before].
        val wall = wall()
        return Reading(wall, before, elapsed(), boot)
    }

    // True when the boot differs or the wall clock moved more than 3 seconds against elapsed time.
    fun changed(previous: JSONObject?, current: Reading): Boolean {
        // With no earlier sample there is nothing to compare, so no change is reported.
        if (previous == null) return false
        val previousBefore = previous.getLong("before")
        val previousAfter = previous.getLong("after")
        // The two offset ranges must lie within 3 s of each other. Example: a previous sample of
        // wall 10000, before 500 and after 510, against a current sample of wall 20000, before
        // 5500 and after 5510, gives 14490 - 9500 = 4990 > 3000, so it counts as changed.
        val monotonic = current.boot == previous.getInt("boot") &&
            current.after >= previousBefore &&
            current.after >= current.before &&
            previousAfter >= previousBefore &&
            current.wall - current.after - (previous.getLong("wall") - previousBefore) <= 3_000L &&
            previous.getLong("wall") - previousAfter - (current.wall - current.before) <= 3_000L
        return !monotonic
    }
}
