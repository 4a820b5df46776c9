/*
 * Checks that a Connection created from a setup keeps its device identity through json() and
 * decode. It also checks that its Ed25519 signatures verify under its public key, and that a
 * stored seed of the wrong length is refused.
 */
package family.mcd.agent

import java.util.Base64
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class ConnectionTest {
    private val connection = Connection.create(ChildSetup(listOf("https://relay.example"), ""))

    @Test
    fun aStoredConnectionComesBackAsTheSameDevice() {
        // 32 bytes is the Ed25519 seed size, the same length decode insists on below.
        assertEquals(32, connection.seed.size)
        val restored = Connection.decode(JSONObject(connection.json().toString()))
        assertEquals(connection.publicKey, restored.publicKey)
        assertEquals(connection.deviceId, restored.deviceId)
        assertEquals(32, connection.deviceId.length)
    }

    @Test
    fun signaturesVerifyWithThePublicKeyOverTheSignedBytesOnly() {
        fun verifies(bytes: ByteArray, signature: String) = Ed25519Signer().run {
            // publicKey is Base64 of the raw 32-byte Ed25519 key, read from offset 0.
            init(false, Ed25519PublicKeyParameters(Base64.getDecoder().decode(connection.publicKey), 0))
            update(bytes, 0, bytes.size)
            verifySignature(Base64.getDecoder().decode(signature))
        }
        val signature = connection.sign("report".toByteArray())
        assertTrue(verifies("report".toByteArray(), signature))
        // One changed byte must break verification, so the signature covers exactly the bytes
        // given to sign.
        assertFalse(verifies("rep0rt".toByteArray(), signature))
    }

    @Test
    fun aSeedOfAnotherLengthIsRefused() {
        // Only the seed is overwritten, with 31 bytes, so the refusal comes from its length alone.
        val stored = connection.json().put("seed", Base64.getEncoder().encodeToString(ByteArray(31)))
        assertThrows(IllegalArgumentException::class.java) { Connection.decode(stored) }
    }
}
