/*
 * Runs AgentUpdate against the stub relay over HTTPS. metadata reads version, size and hash from
 * the served build's headers, and download must deliver bytes that match them. Each test gets a
 * new relay with its own CA. Clients trust only the CA they are given and try their addresses in
 * order.
 */
package family.mcd.updates

import family.mcd.agent.AgentUpdate
import family.mcd.agent.ChildClient
import family.mcd.agent.ChildSetup
import family.mcd.agent.Connection
import family.mcd.stubs.StubRelay
import java.io.File
import java.io.IOException
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ArtifactTransportTest {
    /**
     * 3000 bytes counting from 0 to 255 and wrapping, so any shifted or lost byte changes the
     * content.
     */
    private val served = File.createTempFile("served", ".apk").apply { writeBytes(ByteArray(3000) { it.toByte() }) }
    private val relay = StubRelay(served, "0.3.1").apply { server.start() }

    @After
    fun stop() {
        relay.server.shutdown()
        served.delete()
    }

    /**
     * Each call makes a new Connection, trusting only ca, which defaults to the relay's CA.
     */
    private fun client(vararg addresses: String, ca: String = relay.ca.certificatePem()) =
        ChildClient(Connection.create(ChildSetup(addresses.toList(), ca)))

    @Test
    fun theAgentFetchesTheServedBuildAndRefusesBytesThatDontMatchItsHeaders() {
        val client = client(relay.address)
        val update = AgentUpdate.metadata(client)
        assertEquals("0.3.1", update.version)
        assertEquals(3000L, update.size)
        // The stub sends UpdateArtifact.identity of the file as the ETag, so sha256 equals that
        // identity.
        assertEquals(UpdateArtifact.identity(served.readBytes()), update.sha256)
        val file = File.createTempFile("update", ".apk")
        AgentUpdate.download(client, update, file)
        assertArrayEquals(served.readBytes(), file.readBytes())

        // The stub rereads the file for each request, so the download now gets bytes whose hash
        // differs from the metadata taken earlier.
        served.writeBytes(ByteArray(3000) { 7 })
        assertThrows(UpdateRejected::class.java) { AgentUpdate.download(client, update, file) }
        file.delete()
    }

    @Test
    fun aDeadFirstAddressFallsThroughToTheNextAndAForeignCertificateIsRefused() {
        // Binding port 0 and then closing the socket leaves a local port with nothing listening.
        val dead = ServerSocket(0).use { "https://localhost:${it.localPort}" }
        assertEquals("0.3.1", AgentUpdate.metadata(client(dead, relay.address)).version)

        val other = StubRelay(served, "0.3.1").apply { server.start() }
        // other's certificate chains to a CA the client does not trust, so the TLS handshake fails
        // with an IOException.
        assertThrows(IOException::class.java) { AgentUpdate.metadata(client(other.address)) }
        other.server.shutdown()
    }
}
