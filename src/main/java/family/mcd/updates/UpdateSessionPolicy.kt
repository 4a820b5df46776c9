package family.mcd.updates

object UpdateSessionPolicy {
    enum class Recovery { INSTALLED, KEEP, REBUILD, NONE }

    /**
     * Decides what to do with a recorded install session given the installed version and session state.
     */
    fun recover(
        target: String?,
        installed: String,
        recordedSession: Boolean,
        sessionExists: Boolean,
        sealed: Boolean = true,
        active: Boolean = false,
        stale: Boolean = false,
        confirmation: Boolean = false,
    ): Recovery {
        // A target that is not newer than the installed version means it was already installed.
        if (target != null && !UpdatePolicy.newer(target, installed)) return Recovery.INSTALLED
        // An idle existing session is rebuilt if it is unsealed, or if it is stale with no pending
        // confirmation.
        if (
            recordedSession && sessionExists && !active &&
            (!sealed || (stale && !confirmation))
        ) {
            return Recovery.REBUILD
        }
        if (recordedSession && sessionExists) return Recovery.KEEP
        // A session that was recorded but no longer exists is rebuilt.
        if (recordedSession) return Recovery.REBUILD
        return Recovery.NONE
    }

    /**
     * A callback matches only if session id, nonce and setup identity all equal the recorded values.
     */
    fun callbackMatches(
        recordedId: Int,
        receivedId: Int,
        recordedNonce: String?,
        receivedNonce: String?,
        recordedSetup: String?,
        currentSetup: String?,
    ): Boolean = recordedId >= 0 &&
        recordedId == receivedId &&
        !recordedNonce.isNullOrEmpty() &&
        recordedNonce == receivedNonce &&
        !currentSetup.isNullOrEmpty() &&
        recordedSetup == currentSetup
}
