/*
 * Drives the agent's update flow under Robolectric. AgentUpdates.check fetches metadata and the
 * build from a stub relay, Updates.controller records a stage, and an installer session is
 * committed; the installer's status broadcast then moves the flow on. Tests reach a state by
 * storing a connection, calling check and waiting on AgentUpdates. app.onCreate stands in for a
 * restart, since the test application clears the singletons first. When the next check is due is
 * read from the main looper's schedule.
 */
package family.mcd.updates

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.Looper
import android.os.SystemClock
import family.mcd.agent.AgentUpdates
import family.mcd.agent.ChildSetup
import family.mcd.agent.Connection
import family.mcd.agent.PhoneMonitoringService
import family.mcd.agent.PrivateStore
import family.mcd.agent.R
import family.mcd.agent.TestAgentApplication
import family.mcd.stubs.StubRelay
import family.mcd.waitFor
import java.io.File
import java.net.ServerSocket
import java.time.Duration
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow

@RunWith(RobolectricTestRunner::class)
class UpdateControllerTest {
    /**
     * The cast ties these tests to TestAgentApplication, whose onCreate clears Updates.controller
     * and AgentUpdates.message, so calling it again acts as a fresh process start.
     */
    private val app = RuntimeEnvironment.getApplication() as TestAgentApplication
    private val served = File.createTempFile("served", ".apk").apply { writeBytes(ByteArray(4096) { it.toByte() }) }
    /**
     * JUnit makes a new instance for each test, so every test gets its own started relay, CA and
     * served file.
     */
    private val relay = StubRelay(served, "0.3.1").apply { server.start() }
    /**
     * Filled by the session callback below, in the order the installer reports events.
     */
    private val sessions = mutableListOf<String>()

    init {
        // The host's part: Robolectric reads no signer from an archive, so both sides get the same one.
        val signer = SigningInfo::class.java.let { Shadow.newInstanceOf(it) }
        shadowOf(signer).setSignatures(arrayOf(Signature(ByteArray(32) { 1 })))
        val packages = shadowOf(app.packageManager)
        // The installed package gets the shared signer, so it matches the archive registered next.
        packages.getInternalMutablePackageInfo(app.packageName).signingInfo = signer
        // Any archive read at files/update.part reports the app's own package, version 0.3.1,
        // version code 19 and the same signer.
        packages.setPackageArchiveInfo(
            File(app.filesDir, "update.part").path,
            PackageInfo().apply {
                packageName = app.packageName
                versionName = "0.3.1"
                longVersionCode = 19
                signingInfo = signer
            },
        )
        // The tests wait for "finished true" after install, and count "created" to tell whether a
        // restart opened a new session.
        app.packageManager.packageInstaller.registerSessionCallback(object : PackageInstaller.SessionCallback() {
            override fun onCreated(sessionId: Int) { sessions += "created" }
            override fun onFinished(sessionId: Int, success: Boolean) { sessions += "finished $success" }
            override fun onBadgingChanged(sessionId: Int) {}
            override fun onActiveChanged(sessionId: Int, active: Boolean) {}
            override fun onProgressChanged(sessionId: Int, progress: Float) {}
        })
    }

    @After
    fun stop() {
        relay.server.shutdown()
        served.delete()
    }

    /**
     * Stores a connection under "connection" in PrivateStore directly, skipping the setup dialog;
     * by default it holds only the live relay's address.
     */
    private fun connect(vararg addresses: String = arrayOf(relay.address)) {
        val setup = ChildSetup(addresses.toList(), relay.ca.certificatePem())
        PrivateStore(app).write(JSONObject().put("connection", Connection.create(setup).json()))
    }

    /**
     * Wraps the stub's own answer for each request, so a test can alter responses while the
     * headers stay the stub's.
     */
    private fun serve(change: (RecordedRequest, MockResponse) -> MockResponse) {
        relay.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = change(request, relay.dispatch(request))
        }
    }

    /**
     * Brings the flow to the point where a checked build waits with an installer ready.
     */
    private fun ready() {
        connect()
        AgentUpdates.check(app, manual = true)
        waitFor { !AgentUpdates.working && AgentUpdates.hasInstaller() }
    }

    /**
     * Milliseconds from now until the main looper's next scheduled task, compared with
     * UpdatePolicy's delays.
     */
    private fun delayOfNextCheck() =
        shadowOf(Looper.getMainLooper()).nextScheduledTaskTime.toMillis() - SystemClock.uptimeMillis()

    @Test
    fun aManualCheckDownloadsThenOffersTheVerifiedBuild() {
        // The 300 ms body delay keeps the downloading status up long enough for waitFor to see it.
        serve { _, response -> response.setBodyDelay(300, TimeUnit.MILLISECONDS) }
        connect()
        AgentUpdates.check(app, manual = true)
        waitFor { AgentUpdates.status == R.string.update_downloading }
        waitFor { !AgentUpdates.working && AgentUpdates.hasInstaller() }
        assertEquals("0.3.1", AgentUpdates.available?.version)
        // The stage is also persisted as JSON under update_status in the agent_updates
        // preferences, and must read ready.
        assertEquals("ready", JSONObject(app.getSharedPreferences("agent_updates", 0).getString("update_status", null)!!).getString("stage"))
    }

    @Test
    fun anInstallCommitsASessionAndOnlyItsOwnCallbackOpensTheConfirmation() {
        ready()
        AgentUpdates.install()
        waitFor { "finished true" in sessions }
        assertEquals("created", sessions.first())

        // Copying the app's own status intent reuses its action and extras, so the faked installer
        // reply reaches the app's receiver as a real one would.
        val callback = shadowOf(app).broadcastIntents.last { it.action == "${app.packageName}.UPDATE_STATUS" }
        val confirm = Intent("android.content.pm.action.CONFIRM_INSTALL")
        app.sendBroadcast(
            Intent(callback)
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm),
        )
        waitFor { AgentUpdates.status == R.string.update_confirm }
        // The app opens UpdateConfirmationActivity rather than the confirm intent itself.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(UpdateConfirmationActivity::class.java.name, opened.component?.className)

        // A copy with another nonce must start nothing; only the intent the app itself issued
        // opens the confirm action.
        Robolectric.buildActivity(UpdateConfirmationActivity::class.java, Intent(opened).putExtra("nonce", "another")).create()
        // nextStartedActivity removes what it returns, so null means nothing has been started
        // since the previous read.
        assertNull(shadowOf(app).nextStartedActivity)
        Robolectric.buildActivity(UpdateConfirmationActivity::class.java, opened).create()
        assertEquals(confirm.action, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun aDeclinedInstallFailsAndStartsMonitoringAgain() {
        ready()
        AgentUpdates.install()
        waitFor { "finished true" in sessions }
        val callback = shadowOf(app).broadcastIntents.last { it.action == "${app.packageName}.UPDATE_STATUS" }
        // STATUS_FAILURE_ABORTED is what the installer reports when the user declines.
        app.sendBroadcast(Intent(callback).putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_ABORTED))
        waitFor { Updates.controller.stage == "failed" }
        assertEquals(PhoneMonitoringService::class.java.name, shadowOf(app).nextStartedService?.component?.className)
    }

    @Test
    fun bytesThatDontMatchTheHeadersAreRejected() {
        // Only GET bodies are replaced. HEAD keeps the stub's headers, so the announced size and
        // hash describe bytes the download never receives.
        serve { request, response -> if (request.method == "GET") response.setBody("not the announced bytes") else response }
        connect()
        AgentUpdates.check(app, manual = true)
        waitFor { !AgentUpdates.working && AgentUpdates.status == R.string.update_error }
        assertEquals("rejected", Updates.controller.stage)
        assertFalse(AgentUpdates.hasInstaller())
    }

    @Test
    fun aDeadRelayFailsAndIsCheckedAgainAfterLongerAndLongerDelays() {
        // Binding port 0 and closing the socket leaves an address where no connection succeeds.
        connect(ServerSocket(0).use { "https://localhost:${it.localPort}" })
        AgentUpdates.check(app, manual = true)
        // After the first failure the next check is due after retryDelay(1).
        waitFor { !AgentUpdates.working && Updates.controller.stage == "failed" && delayOfNextCheck() == UpdatePolicy.retryDelay(1) }

        // Advancing the looper by that delay runs the retry, which fails again and schedules
        // retryDelay(2).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(UpdatePolicy.retryDelay(1)))
        waitFor { !AgentUpdates.working && delayOfNextCheck() == UpdatePolicy.retryDelay(2) }
        assertEquals("failed", Updates.controller.stage)
    }

    @Test
    fun aRestartBeforeTheNextCheckIsDueWaitsForIt() {
        // The installed version now equals the served one, so the check ends in stage current.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "0.3.1"
        connect()
        AgentUpdates.check(app, manual = true)
        waitFor { !AgentUpdates.working && Updates.controller.stage == "current" }
        val requests = relay.server.requestCount
        // No time has passed on the looper since the check, so the restart must make no request
        // and keep a wait of exactly INTERVAL.
        app.onCreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(requests, relay.server.requestCount)
        assertEquals(UpdatePolicy.INTERVAL, delayOfNextCheck())

        // Once INTERVAL has passed, the scheduled check reaches the relay again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(UpdatePolicy.INTERVAL))
        waitFor { relay.server.requestCount > requests && !AgentUpdates.working }
    }

    @Test
    fun aRestartAsTheNewVersionReportsItInstalledAndStartsMonitoringAgain() {
        ready()
        AgentUpdates.install()
        waitFor { "finished true" in sessions }
        // Changing the installed version name to the served one stands in for the install having
        // taken effect before the restart.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "0.3.1"
        app.onCreate()
        assertEquals("installed", Updates.controller.stage)
        assertNull(AgentUpdates.available)
        assertEquals(PhoneMonitoringService::class.java.name, shadowOf(app).nextStartedService.component?.className)
    }

    @Test
    fun aRestartKeepsALiveSessionAndInstallsAgainWhenItIsGone() {
        ready()
        AgentUpdates.install()
        waitFor { "finished true" in sessions }
        // The committed session still exists, so the restart must not create a second one.
        app.onCreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, sessions.count { it == "created" })

        // Abandoning every session of the app leaves the next restart with none, so it installs
        // again and opens a second session.
        app.packageManager.packageInstaller.run { mySessions.forEach { abandonSession(it.sessionId) } }
        app.onCreate()
        waitFor { sessions.count { it == "created" } == 2 && !AgentUpdates.working }
        assertTrue(AgentUpdates.hasInstaller())
    }
}
