/*
 * Checks that TrafficMeters counts a relay's traffic per address into timed windows, persists it
 * on flush and reads it back through a new TransferMeter. snapshot takes an optional instant, so
 * the window arithmetic can be traced at chosen times.
 */
package family.mcd.traffic

import family.mcd.agent.AgentUpdate
import family.mcd.agent.ChildClient
import family.mcd.agent.ChildSetup
import family.mcd.agent.Connection
import family.mcd.stubs.StubRelay
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's start has opened the meters' database. */
@RunWith(RobolectricTestRunner::class)
class TrafficMetersTest {
    @Test
    fun anUpdateCheckIsCountedAndStoredAndANewMeterReadsItBack() {
        val served = File.createTempFile("served", ".apk").apply { writeBytes(ByteArray(4096)) }
        val relay = StubRelay(served, "0.3.1").apply { server.start() }
        val client = ChildClient(Connection.create(ChildSetup(listOf(relay.address), relay.ca.certificatePem())))
        AgentUpdate.download(client, AgentUpdate.metadata(client), File.createTempFile("update", ".apk"))
        relay.server.shutdown()

        // Flushing first ensures the database holds what the new TransferMeter reads below.
        TrafficMeters.flush()
        val (started, windows) = TrafficMeters.meter(relay.address).snapshot()
        assertEquals(3, windows.size)
        for (window in windows) {
            // Every window holds the 4096-byte download plus more, and every window is partial
            // because counting began inside it.
            assertTrue(window.received > 4096 && window.sent > 0 && window.partial)
        }
        // A new TransferMeter for the same address reads the flushed data and must give the same
        // start and windows.
        assertEquals(started to windows, TransferMeter(relay.address).snapshot())
    }

    @Test
    fun windowsCountAStraddlingMinuteInPartAndOlderMinutesNotAtAll() {
        val meter = TrafficMeters.meter("https://relay.example")
        meter.record(received = 600, sent = 60)
        TrafficMeters.flush()
        val (started, _) = meter.snapshot()
        val hour = 3_600_000L

        // The 24-hour window begins 15 seconds into the recorded minute.
        val straddled = meter.snapshot(started / 60_000 * 60_000 + 24 * hour + 15_000).second
        assertEquals(listOf(450L to 45L, 600L to 60L, 600L to 60L), straddled.map { it.received to it.sent })
        assertEquals(listOf(true, true), straddled.drop(1).map { it.partial })
        // A day and an hour on, the minute is older than the first window, which began after counting did.
        assertEquals(TransferMeter.Window(24, 0, 0, false), meter.snapshot(started + 25 * hour).second[0])
        // After 31 days no window reaches back to the recorded minute or to the start of counting,
        // so all are empty and none is partial.
        assertTrue(meter.snapshot(started + 31 * 24 * hour).second.all { it.received == 0L && it.sent == 0L && !it.partial })
    }
}
