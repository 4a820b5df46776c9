/*
 * Runs the agent's main screen. On a start with no stored connection it shows the setup dialog;
 * otherwise it shows the AgentUpdates state in a status line, an update banner and the update
 * card. The activity keeps no update state of its own: draw reads everything from AgentUpdates
 * each time, and the observer added in onStart and removed in onStop redraws only while the screen
 * is started. A successful setup writes the connection to the PrivateStore and starts a manual
 * check.
 */
package family.mcd.agent

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import family.mcd.agent.databinding.ActivityMainBinding
import family.mcd.agent.databinding.CardUpdatesBinding
import family.mcd.agent.databinding.DialogSetupBinding
import java.text.DateFormat
import java.util.Date
import org.json.JSONObject

/** The main screen: the setup code when the agent has no connection, then the update card. */
class MainActivity : Activity() {
    private lateinit var binding: ActivityMainBinding
    private lateinit var card: CardUpdatesBinding
    /**
     * A single lambda instance is kept so that unobserve receives the same object that observe
     * did; a fresh lambda written in onStop would not equal the one added in onStart.
     */
    private val redraw: () -> Unit = { draw() }

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        binding = ActivityMainBinding.inflate(layoutInflater)
        // attachToParent true adds the update card to binding.content, so the card is part of the
        // layout before setContentView.
        card = CardUpdatesBinding.inflate(layoutInflater, binding.content, true)
        setContentView(binding.root)
        binding.updateAvailable.setOnClickListener { install() }
        card.installUpdate.setOnClickListener { install() }
        card.checkUpdate.setOnClickListener { AgentUpdates.check(this, manual = true) }
        card.installSource.setOnClickListener {
            startActivity(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:$packageName")))
        }
        // Only the presence of the connection key is tested, so any stored connection skips setup.
        if (!PrivateStore(this).read().has("connection")) setup()
    }

    override fun onStart() {
        super.onStart()
        AgentUpdates.observe(redraw)
        // Draws at once so that the screen matches the current state before any change is
        // reported.
        draw()
    }

    override fun onStop() {
        AgentUpdates.unobserve(redraw)
        super.onStop()
    }

    private fun setup() {
        val form = DialogSetupBinding.inflate(layoutInflater)
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.setup_title)
            .setMessage(R.string.setup_help)
            .setView(form.root)
            .setPositiveButton(R.string.connect, null)
            .setNegativeButton(R.string.cancel, null)
            .show()
        // Set after show, so that a code that doesn't decode keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            // Any exception from decoding the code or creating the connection shows the error text
            // and returns, leaving the dialog open for another try.
            val connection = try {
                Connection.create(ChildSetup.decode(form.code.text.toString()))
            } catch (invalid: Exception) {
                form.error.setText(R.string.setup_error)
                return@setOnClickListener
            }
            // PrivateStore.write replaces the whole record, so the stored object afterwards holds
            // only the connection key.
            PrivateStore(this).write(JSONObject().put("connection", connection.json()))
            dialog.dismiss()
            AgentUpdates.check(this, manual = true)
        }
    }

    private fun install() {
        // Without permission to request installs, only a message is raised. With the permission,
        // install runs only when an update is available, and otherwise the press does nothing.
        if (!packageManager.canRequestPackageInstalls()) {
            AgentUpdates.message(R.string.update_permission)
        } else if (AgentUpdates.available != null) {
            AgentUpdates.install()
        }
    }

    private fun draw() {
        val status = AgentUpdates.status
        val available = AgentUpdates.available != null
        binding.status.visibility = if (status == null) View.GONE else View.VISIBLE
        if (status != null) binding.status.setText(status)
        binding.updateAvailable.visibility = if (available) View.VISIBLE else View.GONE
        card.installedVersion.text = getString(R.string.update_version, BuildConfig.VERSION_NAME)
        card.updateStatus.text = when {
            status != null -> getString(status)
            // The up-to-date text appears only once a check has recorded a time, so before the
            // first answer the line stays empty.
            !available && AgentUpdates.checkedAt > 0 -> getString(R.string.update_current)
            else -> ""
        }
        card.updateChecked.text = AgentUpdates.checkedAt.let {
            if (it > 0) getString(R.string.update_checked, DateFormat.getDateTimeInstance().format(Date(it)))
            else getString(R.string.update_unchecked)
        }
        card.checkUpdate.isEnabled = !AgentUpdates.working
        // Install stays disabled while AgentUpdates.busy is set, even when an update is available.
        card.installUpdate.isEnabled = available && !AgentUpdates.busy
    }
}
