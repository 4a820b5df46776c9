/*
 * Opens the traffic meters' database before it configures the update engine when the process
 * starts, and gives WorkManager a default configuration.
 */
package family.mcd.agent

import android.app.Application
import androidx.work.Configuration
import family.mcd.traffic.TrafficMeters

/** Opens the relay traffic meters and starts the self-update engine. */
open class AgentApplication : Application(), Configuration.Provider {
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        TrafficMeters.open(this)
        AgentUpdates.configure(this)
    }
}
