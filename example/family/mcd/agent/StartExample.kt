/*
 * Drives the agent's first start from end to end under Robolectric. It builds MainActivity, puts
 * the code from the setup.code system property into the setup dialog the activity shows, presses
 * Connect and then the update card's check button, and prints what the screen shows. The test
 * idles the main looper by hand between steps, because anything posted to the main thread runs
 * only when the test idles it.
 */
package family.mcd.agent

import android.app.AlertDialog
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The agent's start, as a person uses it, in the host that Android code has here (Robolectric):
 * the app and its launcher activity start, the setup code that the stub relay printed goes into
 * the setup dialog, Check for updates is pressed, and what the screen then shows is printed.
 *
 * mvn test -Dtest=StartExample -Dsetup.code=MCD-CHILD-SETUP:...
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        // checkNotNull stops the test with this message when the property is absent, before any
        // activity is built.
        val code = checkNotNull(System.getProperty("setup.code")) { "Pass the stub relay's code as -Dsetup.code=..." }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A dialog is found here only because onCreate showed the setup dialog, which it does when
        // the private store holds no connection; the cast fails for any other kind of dialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        println("Setup dialog: ${shadowOf(dialog).title}")
        dialog.requireViewById<EditText>(R.id.code).setText(code)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        println("Setup dialog open: ${dialog.isShowing}, error: ${dialog.requireViewById<TextView>(R.id.error).text}")
        activity.requireViewById<TextView>(R.id.checkUpdate).performClick()
        // Sleeps 200 ms and idles the main looper so posted redraws run, until
        // AgentUpdates.working is false; the body always runs at least once and the loop has no
        // time limit.
        do {
            Thread.sleep(200)
            shadowOf(activity.mainLooper).idle()
        } while (AgentUpdates.working)
        for (id in listOf(R.id.status, R.id.installedVersion, R.id.updateStatus, R.id.updateChecked)) {
            // Only visible views are printed: isShown is false when the view or a parent is GONE,
            // as the status line is while AgentUpdates.status is null.
            activity.requireViewById<TextView>(id).takeIf { it.isShown }?.let { println(it.text) }
        }
    }
}
