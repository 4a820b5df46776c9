/*
 * Checks TransferMath.overhead, the bytes a transfer adds on top of its payload.
 */
package family.mcd.traffic

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TransferMathTest {
    @Test
    fun overheadGrowsWithThePayloadAndAddsFrameHeadersForHttp2() {
        assertEquals(0L, TransferMath.overhead(0))
        val small = TransferMath.overhead(100)
        val large = TransferMath.overhead(1_000_000)
        // A payload 10,000 times larger must cost over 100 times the overhead of 100 bytes, so
        // overhead grows with size rather than staying a fixed header.
        assertTrue(small > 0 && large > 100 * small)
        // Three 16 KiB frames of HTTP/2 add at least their three 9-byte headers.
        assertTrue(TransferMath.overhead(3 * 16_384L, http2 = true) - TransferMath.overhead(3 * 16_384L) >= 27)
    }
}
