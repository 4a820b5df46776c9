/*
 * Keeps the agent's record as one JSON object in agent.json: read gives an empty object when the
 * file is missing, and write replaces the file's contents.
 */
package family.mcd.agent

import android.content.Context
import java.io.File
import org.json.JSONObject

/** The agent's private record, one JSON file in the app's no-backup files folder. */
class PrivateStore(context: Context) {
    private val file = File(context.noBackupFilesDir, "agent.json")

    fun read(): JSONObject = if (file.exists()) JSONObject(file.readText()) else JSONObject()

    /** Replaces the record whole. */
    fun write(value: JSONObject) = file.writeText(value.toString())
}
