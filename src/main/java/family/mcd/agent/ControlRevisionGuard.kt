/*
 * Ties revision changes and the commits that depend on them to one lock. commitIfCurrent returns
 * false, and withRevision throws IllegalStateException, when the expected revision no longer
 * matches; a null expected value skips the check.
 */
package family.mcd.agent

class ControlRevisionGuard {
    @Volatile
    var revision: String? = null
        private set

    @Synchronized
    fun update(value: String, commit: () -> Unit) {
        revision = value
        commit()
    }

    @Synchronized
    fun <T> read(block: () -> T): T = block()

    fun commitIfCurrent(expected: String, commit: () -> Unit): Boolean {
        synchronized(this) {
            if (expected != revision) return false
            commit()
            return true
        }
    }

    @Synchronized
    fun <T> withRevision(expected: String?, commit: () -> T): T {
        check(expected == null || expected == revision) { "Control changed during upload" }
        return commit()
    }
}
