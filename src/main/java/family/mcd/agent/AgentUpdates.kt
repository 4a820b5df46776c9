/*
 * Gives the agent's screens and workers one entry point to the shared update controller in
 * Updates. configure must run first: it keeps the application context, registers a host that
 * builds update sources from the stored connection, cancels two named WorkManager jobs and starts
 * the controller. The other calls forward to the controller. A locally set message overrides the
 * status derived from the controller's stage, and check, checkBlocking and install clear it.
 * Reports from the controller are kept in private preferences, where updateStatus reads them back.
 */
package family.mcd.agent

import android.app.Application
import android.content.Context
import androidx.work.WorkManager
import family.mcd.updates.UpdateArtifact
import family.mcd.updates.UpdateHost
import family.mcd.updates.UpdateSource
import family.mcd.updates.Updates
import java.io.File
import org.json.JSONObject

internal object AgentUpdates {
    private val engine get() = Updates.controller
    /**
     * Set only by configure; until then updateStatus returns null.
     */
    private var app: Context? = null
    private var message: Int? = null

    /**
     * working and busy read the same controller flag.
     */
    val working get() = engine.working
    val busy get() = engine.working
    fun observe(listener: () -> Unit) = engine.observe(listener)
    fun unobserve(listener: () -> Unit) = engine.unobserve(listener)
    /**
     * A message set through message(value) takes priority. Otherwise the stage maps to a string
     * resource, with failed and rejected sharing one error text and any other stage giving null.
     */
    val status: Int? get() = message ?: when (engine.stage) {
        "checking" -> R.string.update_checking
        "downloading" -> R.string.update_downloading
        "confirmation" -> R.string.update_confirm
        "failed", "rejected" -> R.string.update_error
        "local_network" -> R.string.permission_denied
        else -> null
    }
    val available: UpdateArtifact? get() = engine.available
    val checkedAt get() = engine.checkedAt

    fun configure(context: Context) {
        val application = context.applicationContext as Application
        app = application
        Updates.initialize(application, object : UpdateHost {
            override val agent = true
            // Decodes the stored connection first so that invalid data throws and becomes null,
            // then derives the identity from the connection JSON's bytes. A missing connection
            // object also yields null.
            override fun identity(): String? = runCatching {
                PrivateStore(application).read().optJSONObject("connection")?.let {
                    Connection.decode(it)
                    UpdateArtifact.identity(it.toString().toByteArray())
                }
            }.getOrNull()
            override fun open(): UpdateSource {
                // Unlike identity, getJSONObject throws here when no connection is stored.
                val connection = Connection.decode(
                    PrivateStore(application).read().getJSONObject("connection")
                )
                // Each open makes a new ChildClient, and the returned source's close releases it.
                val client = ChildClient(connection)
                return object : UpdateSource {
                    override fun metadata() = AgentUpdate.metadata(client)
                    override fun download(info: UpdateArtifact, destination: File) =
                        AgentUpdate.download(client, info, destination)
                    override fun close() = client.close()
                }
            }
            override fun beforeInstall() = PhoneMonitoringService.prepareForUpdate(application)
            override fun recovered() = MonitorAccess.startIfReady(application)
            override fun report(value: JSONObject) {
                // commit writes synchronously and stores the checked time alongside the status
                // JSON.
                application.getSharedPreferences("agent_updates", Context.MODE_PRIVATE)
                    .edit()
                    .putString("update_status", value.toString())
                    .putLong("checked_at", engine.checkedAt)
                    .commit()
            }
        })
        // Cancelling both unique jobs before engine.configure runs clears any earlier scheduling
        // under these names.
        val work = WorkManager.getInstance(application)
        work.cancelUniqueWork("agent-update-check")
        work.cancelUniqueWork("agent-update-retry")
        engine.configure()
    }

    fun check(context: Context, manual: Boolean = false) {
        message = null
        // A manual check runs immediately, while an automatic one only re-runs the controller's
        // configuration.
        if (manual) engine.checkNow() else engine.configure()
    }
    fun checkBlocking(context: Context, manual: Boolean, trigger: String = "manual") =
        run { message = null; engine.checkBlocking(manual) }
    fun hint(context: Context, value: JSONObject?) = acceptHint(value)
    fun acceptHint(value: JSONObject?) {
        // A null hint is ignored; missing fields reach the controller as empty strings.
        if (value != null) engine.hinted(value.optString("version"), value.optString("sha256"))
    }
    /**
     * Null before configure, when no status has been stored, or when the stored text is not valid
     * JSON.
     */
    fun updateStatus(): JSONObject? = runCatching {
        app
            ?.getSharedPreferences("agent_updates", Context.MODE_PRIVATE)
            ?.getString("update_status", null)
            ?.let { JSONObject(it) }
    }.getOrNull()
    fun install() {
        message = null
        engine.installNow()
    }
    fun download(context: Context) = engine.stageForTest()
    /**
     * Both read the controller's ready file, so takeInstaller returns null exactly when
     * hasInstaller is false.
     */
    fun hasInstaller() = engine.readyFile != null
    fun takeInstaller(context: Context) = engine.readyFile
    /**
     * The value stays as status until check, checkBlocking or install clears it.
     */
    fun message(value: Int) {
        message = value
        engine.permissionMessage()
    }
}
