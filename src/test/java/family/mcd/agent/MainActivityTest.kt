/*
 * Drives MainActivity against a stub relay. Its first screen is a setup dialog that must keep an
 * unreadable code out and store a good one. After that the activity checks for an update and fills
 * the version card, and a refused install permission ends up in the status line.
 */
package family.mcd.agent

import android.app.AlertDialog
import android.widget.EditText
import android.widget.TextView
import family.mcd.stubs.StubRelay
import family.mcd.waitFor
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun theSetupKeepsABadCodeOutThenStoresAGoodOneChecksAndRedrawsTheCard() {
        // Serves 100 bytes as build 0.3.1, newer than the 0.3.0 the card reports as installed.
        val relay = StubRelay(File.createTempFile("served", ".apk").apply { writeBytes(ByteArray(100)) }, "0.3.1")
        relay.server.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        fun enter(code: String) {
            dialog.requireViewById<EditText>(R.id.code).setText(code)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        fun shown(id: Int) = activity.requireViewById<TextView>(id).text.toString()

        // Dropping the last eight characters leaves a code that decode cannot read.
        enter(relay.setupCode().dropLast(8))
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.setup_error), dialog.requireViewById<TextView>(R.id.error).text.toString())
        assertFalse(PrivateStore(activity).read().has("connection"))

        enter(relay.setupCode())
        assertFalse(dialog.isShowing)
        assertTrue(PrivateStore(activity).read().has("connection"))
        // Waits until the relay has answered at least two requests and the check has settled on a
        // status other than checking.
        waitFor { relay.server.requestCount >= 2 && !AgentUpdates.working && AgentUpdates.status != R.string.update_checking }
        assertEquals("Installed version 0.3.0", shown(R.id.installedVersion))
        assertTrue(shown(R.id.updateChecked).startsWith("Last checked "))
        assertEquals(activity.getString(AgentUpdates.status!!), shown(R.id.updateStatus))

        // With install permission withdrawn, tapping install must end on the update_permission
        // message.
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(false)
        activity.requireViewById<TextView>(R.id.installUpdate).performClick()
        waitFor { shown(R.id.status) == activity.getString(R.string.update_permission) }
        relay.server.shutdown()
    }
}
