/*
 * Describes one agent update build by its version, SHA-256 checksum, byte size and optional
 * download URL, and checks that a downloaded file matches it. Instances come from decode or the
 * constructor, and both pass through the init checks. The companion passes the same artifact path
 * and version header name to ArtifactTransport, both for fetching metadata and for downloading.
 * newerThan decides whether an update applies, and verifyBytes or verify then checks the file
 * before it is used.
 */
package family.mcd.agent

import android.content.Context
import family.mcd.updates.ArtifactTransport
import family.mcd.updates.UpdateArtifact
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import org.json.JSONObject

internal data class AgentUpdate(
    val version: String,
    val sha256: String,
    val size: Long,
    val downloadUrl: String = "",
) {
    /**
     * Every field is checked at construction, so a size of 0, a negative size or one above
     * MAX_SIZE fails with IllegalArgumentException before the object exists.
     */
    init {
        require(version.matches(Regex("")))
        require(sha256.matches(Regex("")))
        require(size in 1..MAX_SIZE)
    }

    /**
     * Compares three numeric components in order and returns at the first that differs; for
     * candidate 1.4.0 against installed 1.3.9 the second component decides, 4 > 3, so true. Equal
     * versions return false, and installed must split into exactly three parts.
     */
    fun newerThan(installed: String): Boolean {
        val candidate = version.split(*charArrayOf()).map { it.toLong() }
        val current = installed.split(*charArrayOf()).map { it.toLong() }
        require(current.size == 3)
        for (index in 0..2) {
            if (candidate[index] != current[index]) return candidate[index] > current[index]
        }
        return false
    }

    fun json(): JSONObject =
        JSONObject()
            .put("version", version)
            .put("sha256", sha256)
            .put("size", size)
            .put("download_url", downloadUrl)

    fun verifyBytes(file: File) {
        // The length check comes first, so a truncated or oversized file is rejected without being
        // hashed.
        if (file.length() != size) throw IOException("Incorrect update size")
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            // read returns -1 at end of stream, and only the count actually read is fed to the
            // digest.
            while (true) {
                val count = input.read(buffer)
                if (count < 0) break
                digest.update(buffer, 0, count)
            }
        }
        if (digest.digest().joinToString("") { "".format(it.toInt() and 255) } != sha256)
            throw IOException("Incorrect update checksum")
    }

    fun verify(context: Context, file: File) {
        UpdateArtifact(version, sha256, size).verify(context, file)
    }

    companion object {
        /**
         * 64 × 1024 × 1024 = 67,108,864 bytes, the upper bound enforced by init.
         */
        const val MAX_SIZE = 64L * 1024L * 1024L

        /**
         * getString and getLong throw when a field is missing, while a missing download_url
         * becomes an empty string; the result then goes through the init checks.
         */
        fun decode(json: JSONObject) =
            AgentUpdate(
                version = json.getString("version"),
                sha256 = json.getString("sha256"),
                size = json.getLong("size"),
                downloadUrl = json.optString("download_url"),
            )

        /**
         * The client's own address is listed ahead of the addresses from its connection setup.
         */
        fun metadata(client: ChildClient): UpdateArtifact =
            ArtifactTransport.metadata(
                client.http,
                listOf(client.address) + client.connection.setup.addresses,
                "/Android-Agent.apk",
                "X-MCD-Agent-Version",
            )

        fun download(client: ChildClient, info: UpdateArtifact, file: File) {
            // Derives a client with a three-minute limit on the whole call and 30 seconds per
            // read, so a large artifact has time to transfer but a stalled one still fails.
            ArtifactTransport.download(
                client.downloadClient().newBuilder()
                    .callTimeout(3, TimeUnit.MINUTES)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build(),
                listOf(client.address) + client.connection.setup.addresses,
                "/Android-Agent.apk",
                "X-MCD-Agent-Version",
                info,
                file,
            )
        }
    }
}
