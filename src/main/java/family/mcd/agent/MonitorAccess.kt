/*
 * Starts PhoneMonitoringService only when the private store holds a connection, so an agent that
 * has never been set up never starts it.
 */
package family.mcd.agent

import android.content.Context
import android.content.Intent

object MonitorAccess {
    /** Starts monitoring again when the agent has a stored connection. */
    fun startIfReady(context: Context) {
        if (PrivateStore(context).read().has("connection")) {
            context.startService(Intent(context, PhoneMonitoringService::class.java))
        }
    }
}
