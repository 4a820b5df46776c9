/*
 * Describes one update build by version, lowercase SHA-256 hex digest and byte size, and checks
 * these values when it is constructed. It converts to and from JSON, and it can check a downloaded
 * file. verify runs verifyBytes first, so size and hash are confirmed before the APK is parsed. It
 * then requires the same package name, a single matching signer, a higher version code and a
 * matching versionName. Every rejection is thrown as UpdateRejected.
 */
package family.mcd.updates

import android.content.Context
import android.content.pm.PackageManager
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import org.json.JSONException
import org.json.JSONObject

data class UpdateArtifact(
    val version: String,
    val sha256: String,
    val size: Long,
    val downloadUrl: String = "",
) {
    init {
        // The version must be three dot-separated groups of 1 to 9 digits, such as "2.10.3". This
        // is the same pattern UpdatePolicy.parts accepts.
        require(version.matches(Regex("[0-9]{1,9}\\.[0-9]{1,9}\\.[0-9]{1,9}")))
        require(sha256.matches(Regex("[a-f0-9]{64}")))
        // The size must be between 1 byte and MAX_SIZE (64 MiB). A size of zero is rejected.
        require(size in 1..UpdatePolicy.MAX_SIZE)
    }

    fun json(): JSONObject = JSONObject()
        .put("version", version)
        .put("sha256", sha256)
        .put("size", size)
        .put("download_url", downloadUrl)

    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun verifyBytes(file: File) {
        // The length is checked before any bytes are hashed.
        if (file.length() != size) {
            throw UpdateRejected("Incorrect update size")
        }
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) {
                    break
                }
                digest.update(buffer, 0, read)
            }
        }
        // Each byte is masked to 0..255 and written as two lowercase hex digits, so -1 becomes
        // "ff".
        val actual = digest.digest().joinToString("") { "%02x".format(it.toInt() and 0xff) }
        if (actual != sha256) {
            throw UpdateRejected("Incorrect update checksum")
        }
    }

    @Throws(PackageManager.NameNotFoundException::class, IOException::class, NoSuchAlgorithmException::class)
    fun verify(context: Context, file: File) {
        verifyBytes(file)
        val packageManager = context.packageManager
        val flags = PackageManager.GET_SIGNING_CERTIFICATES or PackageManager.GET_SIGNATURES
        val candidate = packageManager.getPackageArchiveInfo(file.path, flags)
            ?: throw UpdateRejected("Invalid APK")
        val installed = packageManager.getPackageInfo(context.packageName, flags)
        @Suppress("DEPRECATION")
        val candidateCertificates = candidate.signingInfo?.apkContentsSigners ?: candidate.signatures
        @Suppress("DEPRECATION")
        val installedCertificates = installed.signingInfo?.apkContentsSigners ?: installed.signatures
        // Both packages must have exactly one signer. Packages with several signers or none fail
        // this check.
        val sameIdentity = candidate.packageName == context.packageName &&
            candidateCertificates?.size == 1 &&
            installedCertificates?.size == 1 &&
            candidateCertificates[0] == installedCertificates[0]
        if (!sameIdentity) {
            throw UpdateRejected("Unexpected signing identity")
        }
        if (candidate.longVersionCode <= installed.longVersionCode || candidate.versionName != version) {
            throw UpdateRejected("Unexpected update version")
        }
    }

    companion object {
        /**
         * Invalid field values fail in init with IllegalArgumentException, not JSONException.
         */
        @Throws(JSONException::class)
        fun decode(json: JSONObject): UpdateArtifact = UpdateArtifact(
            version = json.getString("version"),
            sha256 = json.getString("sha256"),
            size = json.getLong("size"),
            downloadUrl = json.optString("download_url"),
        )

        @Throws(IOException::class, NoSuchAlgorithmException::class)
        fun identity(bytes: ByteArray): String = MessageDigest.getInstance("SHA-256")
            .digest(bytes)
            .joinToString("") { "%02x".format(it.toInt() and 0xff) }
    }
}
