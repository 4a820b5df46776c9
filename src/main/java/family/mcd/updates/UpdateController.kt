/*
 * Runs the app's self-update cycle. A check asks the host's UpdateSource for metadata, records an
 * artifact newer than the installed version, and downloads and verifies it into update.apk. The
 * file is then installed through a PackageInstaller session, either once the system's install
 * constraints are met or once the app is idle. The available artifact, the next check time and any
 * recorded session are kept in the updates SharedPreferences, so they survive a restart, and
 * configure settles them at start. Slow steps run one at a time through job, timers and listener
 * calls run on the main looper, and each stage change is reported to the host as JSON.
 */
package family.mcd.updates

import android.app.Activity
import android.app.Application
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInstaller
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import android.provider.Settings
import java.io.File
import java.security.SecureRandom
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import org.json.JSONObject

/**
 * The self-update engine. It checks the host's source for a newer build of the app, downloads and
 * verifies it, and installs it through the PackageInstaller. Slow work runs on one background
 * thread, one job at a time; listeners hear of every change on the main thread.
 */
class UpdateController(private val app: Application, private val host: UpdateHost) {
    private val prefs = app.getSharedPreferences("updates", Context.MODE_PRIVATE)
    private val main = Handler(Looper.getMainLooper())
    /**
     * One thread plus job's lock on jobs mean that checks, downloads and installs never overlap;
     * checkBlocking takes the same lock from the caller's thread.
     */
    private val jobs = Executors.newSingleThreadExecutor()
    private val listeners = CopyOnWriteArrayList<() -> Unit>()
    private val installer get() = app.packageManager.packageInstaller
    /** Only a verified download is moved here, and it is deleted whenever `available` changes. */
    private val file = File(app.filesDir, "update.apk")
    /**
     * A broadcast action private to this package, used both for the receiver's filter and for the
     * callback intent the install session reports to.
     */
    private val action = "${app.packageName}.UPDATE_STATUS"
    /**
     * Message of the latest failure; every stage change replaces it, with null when none is given.
     */
    private var error: String? = null
    private var trigger = "schedule"
    /**
     * Number of resumed activities, kept by the lifecycle callbacks; above zero the app is in the
     * foreground for UpdatePolicy.inactive.
     */
    private var resumed = 0
    /**
     * Elapsed-realtime stamp of the latest pause, or of construction before any pause; idleness is
     * measured from it.
     */
    private var since = SystemClock.elapsedRealtime()
    /**
     * The scheduled check fires on the main looper and only hands the work to the job thread, so
     * the main thread never waits on the network.
     */
    private val tick = Runnable { background { check(false) } }
    private val idle: Runnable = object : Runnable {
        override fun run() {
            // Polling stops when no ready file exists or a session is already recorded. Otherwise
            // it posts itself again every UpdatePolicy.IDLE until the policy reports the app
            // inactive, and then installs without constraints.
            if (readyFile == null || prefs.getInt(SESSION, -1) >= 0) return
            val interactive = (app.getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive
            if (UpdatePolicy.inactive(SystemClock.elapsedRealtime(), since, resumed > 0, host.agent, interactive)) {
                background { install(constraints = false) }
            } else {
                main.postDelayed(this, UpdatePolicy.IDLE)
            }
        }
    }
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The system's status intents always carry a status; one without says nothing.
            if (!intent.hasExtra(PackageInstaller.EXTRA_STATUS) || !matchesCallback(intent)) return
            when (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)) {
                PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                    // CONFIRMATION is saved before the prompt opens, so that recover after a
                    // restart knows the user was asked.
                    prefs.edit().putBoolean(CONFIRMATION, true).apply()
                    update("confirmation")
                    @Suppress("DEPRECATION")
                    val confirm = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
                    // Started from the application context, so the new-task flag is needed. The
                    // system's extras, session id and nonce included, are copied along, with its
                    // confirmation intent under "confirm".
                    app.startActivity(
                        Intent(app, UpdateConfirmationActivity::class.java)
                            .putExtras(intent)
                            .putExtra("confirm", confirm)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                    )
                }
                // The record stays, so that the next start finds the update in place.
                PackageInstaller.STATUS_SUCCESS -> update("installed")
                // A declined or failed install leaves the app in place: what beforeInstall stopped starts again.
                else -> {
                    // forget abandons the session and clears its record; failed then counts a
                    // failure, so the next check waits UpdatePolicy.retryDelay.
                    forget()
                    host.recovered()
                    failed("failed", intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE))
                }
            }
        }
    }

    /**
     * Written by whichever thread runs a job and read by draws on the main thread, hence volatile.
     */
    @Volatile var working = false
        private set
    @Volatile var stage = "idle"
        private set
    /**
     * Starts from the JSON that offer saved, so an artifact found before a restart is still
     * offered.
     */
    @Volatile var available: UpdateArtifact? =
        prefs.getString(AVAILABLE, null)?.let { UpdateArtifact.decode(JSONObject(it)) }
        private set
    /** Wall time of the last check that got an answer. */
    val checkedAt: Long get() = prefs.getLong(CHECKED_AT, 0L)
    /**
     * Null unless update.apk exists; download only renames a verified part to that name.
     */
    val readyFile: File? get() = file.takeIf { it.exists() }

    /**
     * The callbacks and the receiver are registered on the application and never removed, so they
     * last as long as the process.
     */
    init {
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) { resumed++ }
            override fun onActivityPaused(activity: Activity) {
                // Pausing lowers the count and stamps since, so idleness counts from the moment
                // the last activity left the foreground.
                resumed--
                since = SystemClock.elapsedRealtime()
            }
            override fun onActivityCreated(activity: Activity, state: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        // API 33 added the export flag for receivers registered at runtime; RECEIVER_NOT_EXPORTED
        // accepts broadcasts only from this app or the system.
        if (Build.VERSION.SDK_INT >= 33) {
            app.registerReceiver(receiver, IntentFilter(action), Context.RECEIVER_NOT_EXPORTED)
        } else {
            app.registerReceiver(receiver, IntentFilter(action))
        }
    }

    fun observe(listener: () -> Unit) { listeners += listener }
    fun unobserve(listener: () -> Unit) { listeners -= listener }

    /**
     * Settles a recorded install session, then runs the check that is due or waits for it. Without
     * a setup there is nothing to check against, and nothing is scheduled.
     */
    fun configure() {
        // recover runs before the identity test, so a session left over from an earlier run is
        // settled even without a setup.
        recover()
        if (host.identity() == null) return
        val wall = System.currentTimeMillis()
        val elapsed = SystemClock.elapsedRealtime()
        val boot = boot()
        val nextWall = prefs.getLong(NEXT_WALL, 0L)
        val nextElapsed = prefs.getLong(NEXT_ELAPSED, 0L)
        val savedBoot = prefs.getInt(BOOT, -1)
        // A due check waits 0 ms. On the same boot count the elapsed clock is used: a next time of
        // 5,000,000 at a current 3,000,000 waits 2,000,000 ms. After a reboot the elapsed clock
        // restarts, so the wall-clock gap is used instead.
        val delay = when {
            UpdatePolicy.due(wall, elapsed, boot, nextWall, nextElapsed, savedBoot) -> 0L
            boot == savedBoot -> nextElapsed - elapsed
            else -> nextWall - wall
        }
        // Removing first leaves a single pending tick when configure runs again.
        main.removeCallbacks(tick)
        main.postDelayed(tick, delay)
        // A verified file left from before the restart is armed for install again.
        if (readyFile != null) arm()
    }

    fun checkNow() = background { check(true) }

    /**
     * Runs on the caller's thread under the jobs lock, so it waits for any background job to
     * finish first.
     */
    fun checkBlocking(manual: Boolean) = job { check(manual) }

    /** The relay's word that a build exists: a newer one that isn't already available is checked now. */
    fun hinted(version: String, sha256: String) {
        // A version that UpdatePolicy.newer cannot compare counts as not newer, so such a hint is
        // ignored.
        val newer = runCatching { UpdatePolicy.newer(version, installed()) }.getOrDefault(false)
        if (newer && !offered(version, sha256)) background { check(false) }
    }

    /** Installs the ready update at once, checking and downloading first when there is none. */
    fun installNow() = background {
        // A manual check runs first when nothing is ready; if it leaves no file, install returns
        // at its first line.
        if (readyFile == null) check(true)
        install(constraints = false)
    }

    /** Downloads and verifies the available update to readyFile without installing it. */
    fun stageForTest() = background {
        val artifact = available ?: return@background
        // Downloads only when no verified file exists yet; ready is reported either way.
        if (readyFile == null) host.open().use { download(it, artifact) }
        update("ready")
    }

    /** The host now shows a permission message: the observers redraw. */
    fun permissionMessage() = changed()

    /** Only the callback of the recorded session, with its nonce and for the current setup, matches. */
    fun matchesCallback(intent: Intent): Boolean = UpdateSessionPolicy.callbackMatches(
        prefs.getInt(SESSION, -1),
        intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1),
        prefs.getString(NONCE, null),
        intent.getStringExtra(NONCE),
        prefs.getString(SETUP, null),
        host.identity(),
    )

    /**
     * Queues the work on the single job thread, where it runs under job's lock and reporting.
     */
    private fun background(work: () -> Unit) = jobs.execute { job(work) }

    /**
     * Every step runs here. working is set and reported before and after, and an exception becomes
     * a stage with a retry scheduled instead of leaving the thread: UpdateRejected gives rejected,
     * SecurityException gives local_network, and anything else gives failed.
     */
    private fun job(work: () -> Unit) = synchronized(jobs) {
        working = true
        changed()
        try {
            work()
        } catch (rejected: UpdateRejected) {
            failed("rejected", rejected.message)
        } catch (denied: SecurityException) {
            // The system refuses the app access to the local network.
            failed("local_network", denied.message)
        } catch (failure: Exception) {
            failed("failed", failure.message)
        } finally {
            working = false
            changed()
        }
    }

    /**
     * The checked time is recorded as soon as metadata arrives. The failure count is reset and the
     * next check is set UpdatePolicy.INTERVAL ahead only after the whole block succeeds; a throw
     * skips both, and job's failed schedules a retry instead.
     */
    private fun check(manual: Boolean) {
        trigger = if (manual) "manual" else "schedule"
        update("checking")
        host.open().use { source ->
            val found = source.metadata()
            prefs.edit().putLong(CHECKED_AT, System.currentTimeMillis()).apply()
            if (!UpdatePolicy.newer(found.version, installed())) {
                // offer(null) drops the stored artifact and deletes any ready file.
                offer(null)
                update("current")
            } else {
                // The same version with another sha256 counts as a new offer, which deletes the
                // ready file, so the download below fetches the new bytes.
                if (!offered(found.version, found.sha256)) offer(found)
                if (readyFile == null) download(source, found)
                update("ready")
            }
        }
        prefs.edit().putInt(FAILURES, 0).apply()
        schedule(UpdatePolicy.INTERVAL)
        if (readyFile != null) arm()
    }

    /**
     * Bytes go to update.part and are renamed only after verify, so update.apk never holds
     * unverified bytes. finally deletes the part, which no longer exists after a successful
     * rename.
     */
    private fun download(source: UpdateSource, artifact: UpdateArtifact) {
        update("downloading")
        val part = File(app.filesDir, "update.part")
        try {
            source.download(artifact, part)
            artifact.verify(app, part)
            part.renameTo(file)
        } finally {
            part.delete()
        }
    }

    /**
     * Both version and hash must match; with no artifact available the result is false.
     */
    private fun offered(version: String, sha256: String) =
        available?.let { it.version == version && it.sha256 == sha256 } == true

    /**
     * The file is deleted with every change of offer, which keeps the ready file tied to the
     * current artifact.
     */
    private fun offer(artifact: UpdateArtifact?) {
        available = artifact
        file.delete()
        prefs.edit().putString(AVAILABLE, artifact?.json()?.toString()).apply()
    }

    /** An automatic install waits for the system's install constraints, or else until the app is idle. */
    private fun arm() {
        // A recorded session means an install is already under way, so nothing is armed a second
        // time.
        if (prefs.getInt(SESSION, -1) >= 0) return
        // getInstallSourceInfo exists from API 30; below that, or when the call fails, the
        // installer of record is null.
        val installerOfRecord = if (Build.VERSION.SDK_INT >= 30) {
            runCatching { app.packageManager.getInstallSourceInfo(app.packageName).installingPackageName }.getOrNull()
        } else {
            null
        }
        if (UpdatePolicy.systemConstraints(Build.VERSION.SDK_INT, installerOfRecord, app.packageName)) {
            background { install(constraints = true) }
        } else {
            // Remove then post keeps exactly one idle poll pending.
            main.removeCallbacks(idle)
            main.postDelayed(idle, UpdatePolicy.IDLE)
        }
    }

    private fun install(constraints: Boolean) {
        val ready = readyFile ?: return
        val target = available ?: return
        // A refusal from beforeInstall counts as a failure and schedules a retry.
        if (!host.beforeInstall()) return failed("failed", "The install was refused")
        update("installing")
        // forget clears any earlier session before a new one is recorded, so only one session id
        // is ever held.
        forget()
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL).apply {
            setAppPackageName(app.packageName)
            // From API 31 the session asks to install without user action; when the system still
            // wants a confirmation, it reports STATUS_PENDING_USER_ACTION to the receiver.
            if (Build.VERSION.SDK_INT >= 31) setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED)
        }
        val id = installer.createSession(params)
        // 16 random bytes written as 32 lowercase hex digits; a callback is accepted only when it
        // carries this nonce.
        val nonce = ByteArray(16).also(SecureRandom()::nextBytes).joinToString("") { "%02x".format(it) }
        // commit rather than apply writes the record synchronously before the session exists in a
        // committed state, so the receiver and recover find it.
        prefs.edit()
            .putInt(SESSION, id)
            .putString(NONCE, nonce)
            .putString(TARGET, target.version)
            .putString(SETUP, host.identity())
            .putLong(RECORDED_AT, System.currentTimeMillis())
            .commit()
        // setPackage makes the broadcast explicit to this app.
        val callback = Intent(action).setPackage(app.packageName)
            .putExtra(PackageInstaller.EXTRA_SESSION_ID, id)
            .putExtra(NONCE, nonce)
        // Using the session id as the request code gives each session its own PendingIntent.
        // FLAG_MUTABLE lets the installer add its status extras to the intent.
        val status = PendingIntent.getBroadcast(
            app, id, callback, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE,
        ).intentSender
        installer.openSession(id).use { session ->
            session.openWrite("update.apk", 0, ready.length()).use { output ->
                ready.inputStream().use { it.copyTo(output) }
                // fsync puts the written bytes on disk before the session is committed.
                session.fsync(output)
            }
            if (constraints) {
                // GENTLE_UPDATE waits for the system's constraints, with UpdatePolicy.INTERVAL as
                // the timeout in milliseconds.
                installer.commitSessionAfterInstallConstraintsAreMet(
                    id, status, PackageInstaller.InstallConstraints.GENTLE_UPDATE, UpdatePolicy.INTERVAL,
                )
            } else {
                session.commit(status)
            }
        }
    }

    /**
     * Decides what a recorded session means after a restart. A session the system no longer knows
     * counts as sealed and inactive, and a missing record time of 0 makes the record stale.
     */
    private fun recover() {
        val id = prefs.getInt(SESSION, -1)
        val session = if (id >= 0) installer.getSessionInfo(id) else null
        val outcome = UpdateSessionPolicy.recover(
            target = prefs.getString(TARGET, null),
            installed = installed(),
            recordedSession = id >= 0,
            sessionExists = session != null,
            sealed = session?.isSealed ?: true,
            active = session?.isActive ?: false,
            stale = System.currentTimeMillis() - prefs.getLong(RECORDED_AT, 0L) > UpdatePolicy.INTERVAL,
            confirmation = prefs.getBoolean(CONFIRMATION, false),
        )
        when (outcome) {
            // INSTALLED clears the session record and the offer, reports installed and tells the
            // host to resume.
            UpdateSessionPolicy.Recovery.INSTALLED -> {
                forget()
                offer(null)
                update("installed")
                host.recovered()
            }
            // REBUILD runs on the job thread: it drops the old session and installs again from the
            // ready file without constraints.
            UpdateSessionPolicy.Recovery.REBUILD -> background {
                forget()
                install(constraints = false)
            }
            UpdateSessionPolicy.Recovery.KEEP, UpdateSessionPolicy.Recovery.NONE -> {}
        }
    }

    /** Abandons what is left of the recorded session and clears its record. */
    private fun forget() {
        val id = prefs.getInt(SESSION, -1)
        // Abandons only a session the system still knows; runCatching ignores a failed abandon, so
        // the record below is cleared anyway.
        if (id >= 0 && installer.getSessionInfo(id) != null) runCatching { installer.abandonSession(id) }
        prefs.edit().remove(SESSION).remove(NONCE).remove(TARGET).remove(SETUP).remove(RECORDED_AT)
            .remove(CONFIRMATION).commit()
    }

    private fun failed(stage: String, message: String?) {
        // The failure count persists across restarts; the first failure passes 1 to
        // UpdatePolicy.retryDelay, and a successful check resets it to 0.
        val failures = prefs.getInt(FAILURES, 0) + 1
        prefs.edit().putInt(FAILURES, failures).apply()
        schedule(UpdatePolicy.retryDelay(failures))
        update(stage, message)
    }

    /**
     * Saves the due time on both clocks, plus the boot count, so that configure can choose the
     * clock that is still valid after a restart or a reboot.
     */
    private fun schedule(delay: Long) {
        prefs.edit()
            .putLong(NEXT_WALL, System.currentTimeMillis() + delay)
            .putLong(NEXT_ELAPSED, SystemClock.elapsedRealtime() + delay)
            .putInt(BOOT, boot())
            .apply()
        main.removeCallbacks(tick)
        main.postDelayed(tick, delay)
    }

    /**
     * A stage change without a message clears the previous error.
     */
    private fun update(stage: String, message: String? = null) {
        this.stage = stage
        error = message
        changed()
    }

    /**
     * host.report is called on the thread that made the change. Listeners run later on the main
     * thread, and the copy-on-write list lets observe and unobserve run while it is iterated.
     */
    private fun changed() {
        host.report(
            JSONObject()
                .put("stage", stage)
                .put("trigger", trigger)
                .put("installed", installed())
                .put("available", available?.version)
                .put("error", error)
                .put("checkedAt", checkedAt),
        )
        main.post { listeners.forEach { it() } }
    }

    /**
     * versionName!! throws when the package declares no version name.
     */
    private fun installed(): String = app.packageManager.getPackageInfo(app.packageName, 0).versionName!!

    /**
     * Settings.Global.BOOT_COUNT, with 0 when the setting is absent.
     */
    private fun boot() = Settings.Global.getInt(app.contentResolver, Settings.Global.BOOT_COUNT, 0)

    /**
     * Keys in the updates SharedPreferences; the session, nonce, target, setup, recorded time and
     * confirmation keys together form the install record that forget removes.
     */
    private companion object {
        const val AVAILABLE = "available"
        const val CHECKED_AT = "checked_at"
        const val FAILURES = "failures"
        const val NEXT_WALL = "next_wall"
        const val NEXT_ELAPSED = "next_elapsed"
        const val BOOT = "boot"
        const val SESSION = "session"
        const val NONCE = "nonce"
        const val TARGET = "target"
        const val SETUP = "setup"
        const val RECORDED_AT = "recorded_at"
        const val CONFIRMATION = "confirmation"
    }
}
