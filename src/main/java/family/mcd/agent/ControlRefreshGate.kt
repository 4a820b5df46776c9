/*
 * Collapses refresh requests: request returns true only when the caller should start a refresh,
 * and a request made while busy sets queued. complete then returns true so the finisher runs once
 * more.
 */
package family.mcd.agent

class ControlRefreshGate {
    private var busy = false
    private var queued = false

    fun request() = synchronized(this) {
        if (busy) {
            queued = true
            false
        } else {
            busy = true
            true
        }
    }

    fun complete() = synchronized(this) {
        if (queued) {
            queued = false
            true
        } else {
            busy = false
            false
        }
    }
}
