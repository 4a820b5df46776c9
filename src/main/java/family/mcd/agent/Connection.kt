/*
 * Pairs a setup with an Ed25519 key made from a 32-byte seed; create draws a random seed, and
 * json/decode store and restore both. Signatures and the public key are returned as standard
 * Base64.
 */
package family.mcd.agent

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer
import org.json.JSONObject

class Connection(
    val setup: ChildSetup,
    val seed: ByteArray,
) {
    private val key = Ed25519PrivateKeyParameters(seed, 0)
    val publicKey: String = Base64.getEncoder().encodeToString(key.generatePublicKey().encoded)
    /**
     * The first 32 hex characters of the SHA-256 of the Base64 public key match the 32-character
     * lowercase hex form that ChildSetup.decode requires for device_id.
     */
    val deviceId: String = hash(publicKey.toByteArray(Charsets.UTF_8)).take(32)

    fun sign(bytes: ByteArray): String = Base64.getEncoder().encodeToString(
        Ed25519Signer().run {
            init(true, key)
            update(bytes, 0, bytes.size)
            generateSignature()
        },
    )

    fun json(): JSONObject = JSONObject()
        .put("setup", setup.json())
        .put("seed", Base64.getEncoder().encodeToString(seed))

    companion object {
        fun create(setup: ChildSetup): Connection = Connection(setup, ByteArray(32).also(SecureRandom()::nextBytes))

        fun decode(json: JSONObject): Connection {
            // The setup is stored as its JSON text, which ChildSetup.decode accepts without a
            // prefix, so it is checked again on load.
            val setup = ChildSetup.decode(json.getString("setup"))
            val seed = Base64.getDecoder().decode(json.getString("seed"))
            require(seed.size == 32)
            return Connection(setup, seed)
        }

        // Returns the digest as 64 lowercase hex characters.
        fun hash(bytes: ByteArray): String = MessageDigest.getInstance("SHA-256").digest(bytes)
            .joinToString("") { "%02x".format(it.toInt() and 0xff) }
    }
}
