/*
 * Checks that a ChildSetup survives encode and decode, that decode refuses setups its rules
 * exclude, and that trustManager accepts only chains under the setup's CA. Setups are compared
 * through json(), so two count as equal when every field json() writes agrees. Each refusal case
 * starts from one JSON setup that decodes and changes a single field, so each case tests exactly
 * one rule.
 */
package family.mcd.agent

import java.security.cert.CertificateException
import java.util.Base64
import okhttp3.tls.HeldCertificate
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ChildSetupTest {
    /**
     * certificateAuthority(0) makes a CA that allows no intermediates below it. It serves as the
     * setup's CA and, in the trust test, signs the server certificate.
     */
    private val ca = HeldCertificate.Builder().certificateAuthority(0).build()
    private val addresses = listOf("https://relay.example", "https://backup.example:8443")
    private val family = "0123456789abcdef0123456789abcdef"
    /**
     * Base64 of 32 bytes, each of value 3, which gives 44 characters with one pad.
     */
    private val key = Base64.getEncoder().encodeToString(ByteArray(32) { 3 })

    private fun assertSame(expected: ChildSetup, actual: ChildSetup) =
        assertEquals(expected.json(), actual.json())

    @Test
    fun version1And2CodesComeBackWholeEvenWhenPastedWithSpacesAndZeroWidthMarks() {
        val first = ChildSetup(addresses, ca.certificatePem())
        val second = ChildSetup(addresses, ca.certificatePem(), family, "A".repeat(43), key, family.reversed())
        for (setup in listOf(first, second)) {
            val code = setup.encode()
            assertSame(setup, ChildSetup.decode(code))
            // The code is cut into 20-character pieces joined by a zero-width space, a newline and
            // two spaces. A leading space and newline and a trailing tab are added, so decode must
            // drop all of these to reach the same setup.
            assertSame(setup, ChildSetup.decode(" \n" + code.chunked(20).joinToString("\u200B\n  ") + "\t"))
        }
        assertEquals(addresses, ChildSetup.decode(first.encode()).addresses)
        assertEquals(ca.certificatePem(), ChildSetup.decode(second.encode()).ca)
    }

    @Test
    fun theDecoderRefusesWhatTheSetupRulesOut() {
        val good = JSONObject(ChildSetup(addresses, ca.certificatePem(), family, "", key).json())
        // Copies good through its string form, so each case overwrites one field without touching
        // the shared object.
        fun with(name: String, value: Any) = JSONObject(good.toString()).put(name, value).toString()
        val other = HeldCertificate.Builder().build().certificatePem()
        val refused = listOf(
            "MCD-CHILD-SETUP:3:" + ChildSetup(addresses, "").encode().substringAfterLast(':'),
            with("administrator_token", "x"),
            with("addresses", JSONArray(listOf("http://relay.example"))),
            with("addresses", JSONArray(listOf("https://relay.example/path"))),
            with("addresses", JSONArray((0..16).map { "https://relay$it.example" })),
            with("addresses", JSONArray()),
            with("family_id", "not a family id"),
            with("family_id", ""),
            with("update_key", ""),
            with("ca_pem", "text " + ca.certificatePem()),
            with("ca_pem", other),
        )
        for (input in refused) {
            // Any exception passes. The input is the failure message, so a case that is wrongly
            // accepted names itself.
            assertThrows(input, Exception::class.java) { ChildSetup.decode(input) }
        }
        assertThrows(IllegalArgumentException::class.java) {
            // Marking the full setup as version 1 must fail with IllegalArgumentException in
            // particular.
            ChildSetup.decode(with("version", 1))
        }
        ChildSetup.decode(good.toString())
    }

    @Test
    fun theTrustManagerTrustsTheSetupsCaAndNoOther() {
        val trust = ChildSetup(addresses, ca.certificatePem()).trustManager()
        val signed = HeldCertificate.Builder().signedBy(ca).build()
        // The chain is leaf, then CA. HeldCertificate makes ECDSA keys by default, hence the auth
        // type.
        trust.checkServerTrusted(arrayOf(signed.certificate, ca.certificate), "ECDHE_ECDSA")
        // Signed by a second CA of the same shape, so only the CA's identity differs from the
        // accepted chain.
        val stranger = HeldCertificate.Builder().signedBy(HeldCertificate.Builder().certificateAuthority(0).build()).build()
        assertThrows(CertificateException::class.java) {
            trust.checkServerTrusted(arrayOf(stranger.certificate), "ECDHE_ECDSA")
        }
    }
}
