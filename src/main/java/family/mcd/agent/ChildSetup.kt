/*
 * Holds a child device's setup (relay addresses, an optional CA PEM and, for version 2, family
 * enrollment fields) and converts it to and from either a prefixed, URL-safe Base64 setup code or
 * plain JSON. decode checks every field before it builds an instance, and encode wraps the output
 * of json(), so encode and json produce text that decode accepts back. trustManager turns the
 * stored PEM into a trust manager, or uses the platform default when the PEM is blank.
 */
package family.mcd.agent

import java.io.ByteArrayInputStream
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Base64
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.json.JSONArray
import org.json.JSONObject

class ChildSetup(
    val addresses: List<String>,
    val ca: String,
    val familyId: String = "",
    val enrollmentToken: String = "",
    val updateKey: String = "",
    val deviceId: String = "",
) {
    /**
     * The version is 2 exactly when a family id is present, and the same rule is applied in
     * encode.
     */
    fun json(): String = JSONObject()
        .put("version", if (familyId.isEmpty()) 1 else 2)
        .put("family_id", familyId)
        .put("enrollment_token", enrollmentToken)
        .put("update_key", updateKey)
        .put("device_id", deviceId)
        .put("addresses", JSONArray(addresses))
        .put("ca_pem", ca).toString()

    fun encode(): String {
        val version = if (familyId.isEmpty()) 1 else 2
        // The URL-safe alphabet without padding keeps '+', '/' and '=' out of the code; decode
        // uses the URL decoder, which accepts unpadded input.
        val encoded = Base64.getUrlEncoder().withoutPadding().encodeToString(json().toByteArray(Charsets.UTF_8))
        return "MCD-CHILD-SETUP:$version:$encoded"
    }

    fun trustManager(): X509TrustManager {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        if (ca.isBlank()) {
            // A null KeyStore makes the factory fall back to the system's default trust anchors.
            factory.init(null as KeyStore?)
        } else {
            // load(null) creates an empty store; each parsed certificate gets the alias relay-0,
            // relay-1 and so on, in PEM order.
            val store = KeyStore.getInstance(KeyStore.getDefaultType()).apply {
                load(null)
                certificates(ca).forEachIndexed { index, certificate ->
                    setCertificateEntry("relay-$index", certificate)
                }
            }
            factory.init(store)
        }
        // single() throws if the factory returns no X509TrustManager or more than one.
        return factory.trustManagers.filterIsInstance<X509TrustManager>().single()
    }

    companion object {
        private const val prefix = "MCD-CHILD-SETUP:1:"

        fun decode(input: String): ChildSetup {
            // This caps the input at 1,048,576 characters before any parsing is done.
            require(input.length <= 1_048_576) { "Setup is too large" }
            // Whitespace and invisible format characters picked up during copy and paste are
            // removed so they cannot break the Base64 payload.
            val compact = compact(input)
            val json = if (compact.startsWith("MCD-CHILD-SETUP:")) {
                // Any prefix other than version 2 is held to version 1, so for example
                // "MCD-CHILD-SETUP:3:..." fails the require below.
                val prefix = if (compact.startsWith("MCD-CHILD-SETUP:2:")) "MCD-CHILD-SETUP:2:" else "MCD-CHILD-SETUP:1:"
                require(compact.startsWith(prefix)) { "Unsupported setup version" }
                String(Base64.getUrlDecoder().decode(compact.removePrefix(prefix)), Charsets.UTF_8)
            } else {
                // Input without a prefix is read as raw JSON; it is only trimmed, because
                // compacting it would remove spaces inside string values.
                input.trim()
            }
            val value = JSONObject(json)
            val version = value.getInt("version")
            require(version in 1..2)
            val family = value.optString("family_id")
            val token = value.optString("enrollment_token")
            val device = value.optString("device_id")
            val key = value.optString("update_key")
            // Version 2 needs a family id of 32 lowercase hex characters, and version 1 must have
            // none.
            require(if (version == 2) family.matches(Regex("[a-f0-9]{32}")) else family.isEmpty())
            if (version == 2) {
                require(device.isEmpty() || device.matches(Regex("[a-f0-9]{32}")))
                // The enrollment token, when present, must be 43 characters of the URL-safe Base64
                // alphabet, and the update key must decode with standard Base64 to exactly 32
                // bytes.
                require(token.isEmpty() || token.matches(Regex("[A-Za-z0-9_-]{43}")))
                require(Base64.getDecoder().decode(key).size == 32)
            }
            require(!value.has("administrator_token")) { "Use a child setup code" }
            val array = value.getJSONArray("addresses")
            require(array.length() in 1..16)
            val addresses = (0 until array.length()).map { index ->
                val url = array.getString(index).toHttpUrl()
                // Each address must be a bare HTTPS origin with no credentials, a path of "/"
                // only, and no query or fragment.
                require(url.isHttps && url.username.isEmpty() && url.password.isEmpty() &&
                    url.encodedPath == "/" && url.query == null && url.fragment == null)
                // The trailing slash is removed before distinct(), so duplicate origins collapse
                // and the list can end up shorter than the array.
                url.toString().trimEnd('/')
            }.distinct()
            // Literal backslash-n and backslash-r-backslash-n sequences become real newlines.
            val ca = value.optString("ca_pem").replace("\\r\\n", "\n").replace("\\n", "\n")
            // The certificates are parsed only to validate them, and any exception propagates to
            // the caller.
            if (ca.isNotBlank()) certificates(ca)
            return ChildSetup(addresses, ca, family, token, key, device)
        }

        private fun certificates(pem: String): List<X509Certificate> {
            val block = Regex("-----BEGIN CERTIFICATE-----([\\s\\S]*?)-----END CERTIFICATE-----")
            // Any non-whitespace text outside the BEGIN/END blocks rejects the whole PEM.
            require(block.replace(pem, "").isBlank()) { "Invalid CA certificate" }
            val certificates = block.findAll(pem).map { match ->
                val der = Base64.getDecoder().decode(compact(match.groupValues[1]))
                val factory = CertificateFactory.getInstance("X.509")
                (factory.generateCertificate(ByteArrayInputStream(der)) as X509Certificate)
                    .also { certificate ->
                        certificate.checkValidity()
                        // basicConstraints is -1 for a certificate that is not a CA.
                        require(certificate.basicConstraints >= 0) { "Expected CA certificate" }
                    }
            }.toList()
            require(certificates.isNotEmpty()) { "Invalid CA certificate" }
            return certificates
        }

        /**
         * Drops whitespace, Unicode space separators and format-category characters such as
         * zero-width characters.
         */
        private fun compact(value: String): String = buildString {
            value.forEach { character ->
                if (!character.isWhitespace() && !Character.isSpaceChar(character) &&
                    Character.getType(character) != Character.FORMAT.toInt()
                ) append(character)
            }
        }
    }
}
