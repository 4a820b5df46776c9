/*
 * Stand-in for the family relay, which is a server that commands other machines and is not rebuilt
 * here. It serves only what the agent's self-update asks of the relay: one file at
 * /Android-Agent.apk over HTTPS on this machine, under a CA of its own.
 *
 * Run: StubRelay FILE VERSION. It prints the child setup code to enter in the agent.
 */
package family.mcd.stubs

import family.mcd.agent.ChildSetup
import family.mcd.updates.UpdateArtifact
import java.io.File
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer

/** Serves [file], read anew for each request, as the agent's build [version]. */
class StubRelay(private val file: File, private val version: String) : Dispatcher() {
    val ca: HeldCertificate = HeldCertificate.Builder().certificateAuthority(0).commonName("Stub relay CA").build()
    val server = MockWebServer().also { server ->
        val certificate = HeldCertificate.Builder().signedBy(ca).addSubjectAlternativeName("localhost").build()
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate, ca.certificate).build().sslSocketFactory(), false)
        server.dispatcher = this
    }
    val address get() = "https://localhost:${server.port}"

    fun setupCode(): String = ChildSetup(listOf(address), ca.certificatePem()).encode()

    override fun dispatch(request: RecordedRequest): MockResponse {
        if (request.path != "/Android-Agent.apk") return MockResponse().setResponseCode(404)
        val bytes = file.readBytes()
        val response = MockResponse()
            .setHeader("X-MCD-Agent-Version", version)
            .setHeader("ETag", UpdateArtifact.identity(bytes))
        // A HEAD answer carries the length of the body it leaves out.
        return if (request.method == "HEAD") response.setHeader("Content-Length", bytes.size) else response.setBody(Buffer().write(bytes))
    }
}

fun main(args: Array<String>) {
    require(args.size == 2) { "Usage: StubRelay FILE VERSION" }
    val relay = StubRelay(File(args[0]), args[1])
    relay.server.start()
    println("Stub relay at ${relay.address}, serving ${args[0]} as ${args[1]}. Setup code:")
    println(relay.setupCode())
    Thread.sleep(Long.MAX_VALUE)
}
