/*
 * Lists what the updater takes from its host. The last three members have defaults.
 */
package family.mcd.updates

import org.json.JSONObject

interface UpdateHost {
    fun open(): UpdateSource
    fun identity(): String?
    val agent: Boolean
    fun beforeInstall(): Boolean = true
    fun recovered() {}
    fun report(value: JSONObject) {}
}
