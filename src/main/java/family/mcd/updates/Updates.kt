package family.mcd.updates

import android.app.Application

/**
 * Creates the single UpdateController on the first initialize call and ignores later calls.
 * Reading controller earlier throws.
 */
object Updates {
    lateinit var controller: UpdateController
        private set

    fun initialize(app: Application, host: UpdateHost) {
        if (!::controller.isInitialized) controller = UpdateController(app, host)
    }
}
