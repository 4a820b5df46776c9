/*
 * Reads an update artifact's description with a HEAD request and fetches its bytes with a GET, and
 * each tries relay URLs in order through firstAnswer. On download the version header must match
 * the one the HEAD request returned, and the written file then goes through the artifact's
 * verifyBytes. An IOException moves on to the next URL, while an UpdateRejected ends the search at
 * once.
 */
package family.mcd.updates

import java.io.File
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Fetches an update artifact from the first relay address that answers. The artifact's version is
 * in the response header the caller names, its size in Content-Length and its lowercase hex
 * SHA-256 in the ETag.
 */
object ArtifactTransport {
    /**
     * Addresses are deduplicated before the path is appended. A missing version or ETag becomes an
     * empty string and a missing or unparsable Content-Length becomes 0; an
     * IllegalArgumentException from building UpdateArtifact is turned into an IOException, so the
     * next address is tried.
     */
    fun metadata(http: OkHttpClient, addresses: List<String>, path: String, header: String): UpdateArtifact =
        firstAnswer(addresses.distinct().map { it + path }) { url ->
            http.newCall(Request.Builder().url(url).head().build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("Update metadata failed: HTTP ${response.code}")
                try {
                    UpdateArtifact(
                        version = response.header(header).orEmpty(),
                        sha256 = response.header("ETag").orEmpty().removeSurrounding("\""),
                        size = response.header("Content-Length")?.toLongOrNull() ?: 0L,
                        downloadUrl = url,
                    )
                } catch (invalid: IllegalArgumentException) {
                    throw IOException("Invalid update metadata", invalid)
                }
            }
        }

    /** Writes the artifact's bytes to file; wrong bytes or another version throw UpdateRejected. */
    fun download(
        client: OkHttpClient,
        addresses: List<String>,
        path: String,
        header: String,
        artifact: UpdateArtifact,
        file: File,
    ) = firstAnswer((listOf(artifact.downloadUrl).filter { it.isNotEmpty() } + addresses.map { it + path }).distinct()) { url ->
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Update download failed: HTTP ${response.code}")
            // A different version header throws UpdateRejected, which firstAnswer never retries,
            // unlike an HTTP error.
            if (response.header(header) != artifact.version) throw UpdateRejected("Unexpected update version")
            // The URL list puts the metadata's downloadUrl first unless it is empty, then each
            // address with path, deduplicated. Each attempt rewrites file from the start.
            file.outputStream().use { response.body!!.byteStream().copyTo(it) }
        }
        // Verification runs inside the fetch, so firstAnswer handles its outcome like the other
        // steps: an IOException moves to the next URL.
        artifact.verifyBytes(file)
    }

    /** Tries each URL once, in turn; a rejected update ends the search, and when none answers the last failure is thrown. */
    private fun <T> firstAnswer(urls: List<String>, fetch: (String) -> T): T {
        // With an empty URL list the loop never runs, and this exception is the one thrown.
        var failure = IOException("No relay address")
        for (url in urls) {
            try {
                // Exceptions other than IOException and UpdateRejected propagate at once without
                // trying further URLs.
                return fetch(url)
            } catch (rejected: UpdateRejected) {
                throw rejected
            } catch (error: IOException) {
                failure = error
            }
        }
        throw failure
    }
}
