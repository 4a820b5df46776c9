/*
 * Provides update metadata and downloads the artifact to a file. It is AutoCloseable, so callers
 * can close it with use.
 */
package family.mcd.updates

import java.io.File
import java.io.IOException
import java.net.URISyntaxException
import java.security.NoSuchAlgorithmException

interface UpdateSource : AutoCloseable {
    fun metadata(): UpdateArtifact

    @Throws(IOException::class, URISyntaxException::class, NoSuchAlgorithmException::class)
    fun download(info: UpdateArtifact, destination: File)
}
