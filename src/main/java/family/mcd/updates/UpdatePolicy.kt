/*
 * Holds the timing and size limits and the version ordering used to schedule and accept updates.
 */
package family.mcd.updates

object UpdatePolicy {
    const val INTERVAL = 6L * 60L * 60_000L
    const val IDLE = 5L * 60_000L
    const val MAX_SIZE = 64L * 1024L * 1024L

    fun retryDelay(failures: Int): Long =
        (900_000L shl (failures - 1).coerceIn(0, 5)).coerceAtMost(INTERVAL)

    fun systemConstraints(api: Int, installer: String?, ownPackage: String): Boolean =
        api >= 34 && installer == ownPackage

    private fun parts(value: String): List<Long> {
        require(value.matches(Regex("[0-9]{1,9}\\.[0-9]{1,9}\\.[0-9]{1,9}")))
        return value.split('.').map { it.toLong() }
    }

    fun newer(candidate: String, installed: String): Boolean =
        parts(candidate).zip(parts(installed)).firstOrNull { it.first != it.second }
            ?.let { it.first > it.second } ?: false

    fun due(
        wall: Long,
        elapsed: Long,
        boot: Int,
        nextWall: Long,
        nextElapsed: Long,
        savedBoot: Int,
    ): Boolean {
        if (boot == savedBoot) return elapsed >= nextElapsed
        // Elapsed time does not carry over a reboot; use wall time and reject schedules too far ahead.
        return nextWall <= wall || nextWall - wall > INTERVAL
    }

    fun inactive(
        elapsed: Long,
        since: Long,
        resumed: Boolean,
        agent: Boolean,
        interactive: Boolean,
    ): Boolean = !resumed &&
        !(agent && interactive) &&
        since >= 0 &&
        elapsed >= since &&
        elapsed - since >= IDLE
}
