/*
 * Declares the monitoring service, which refuses binding by returning null. It also provides the
 * step that runs before an update: pending traffic minutes are written first, then the service is
 * stopped, and the step always reports true.
 */
package family.mcd.agent

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import family.mcd.traffic.TrafficMeters

class PhoneMonitoringService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        /** Writes what the traffic meters hold and stops monitoring before an update replaces the app. */
        fun prepareForUpdate(context: Context): Boolean {
            TrafficMeters.flush()
            context.stopService(Intent(context, PhoneMonitoringService::class.java))
            return true
        }
    }
}
