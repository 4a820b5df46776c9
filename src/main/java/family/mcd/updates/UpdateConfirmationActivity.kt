/*
 * Launches the Intent in the "confirm" extra only if the controller accepts this intent as its
 * callback. It finishes in every case.
 */
package family.mcd.updates

import android.app.Activity
import android.content.Intent
import android.os.Bundle

class UpdateConfirmationActivity : Activity() {
    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        if (Updates.controller.matchesCallback(intent)) {
            val confirmation = intent.getParcelableExtra<Intent>("confirm")
            confirmation?.let { runCatching { startActivity(it) } }
        }
        finish()
    }
}
