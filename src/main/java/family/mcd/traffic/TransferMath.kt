/*
 * Estimates the bytes that HTTP/2 framing, TLS records and TCP/IP headers add to a payload, by
 * counting how many frames, records and segments the payload fills at each layer.
 */
package family.mcd.traffic

/** Estimates of what framing adds on the wire to a payload, from the sizes those protocols give. */
object TransferMath {
    /** TLS 1.3 carries at most 16 KiB of plaintext in a record. */
    private const val TLS_RECORD = 16_384L
    /** A record's 5-byte header, 1-byte inner content type and 16-byte AEAD tag. */
    private const val TLS_RECORD_OVERHEAD = 22L
    /** A 1500-byte Ethernet MTU less the IPv4 and TCP headers with timestamps. */
    private const val SEGMENT = 1_448L
    /** 20-byte IPv4 header, 20-byte TCP header and 12 bytes of TCP timestamps. */
    private const val SEGMENT_OVERHEAD = 52L
    /** HTTP/2's default largest frame payload, and the header of each frame. */
    private const val HTTP2_FRAME = 16_384L
    private const val HTTP2_FRAME_HEADER = 9L

    /** Every relay call is metered: no call of the relay is exempt. */
    fun included(method: String, path: String): Boolean = true

    /**
     * Zero or negative sizes give 0. Worked example without HTTP/2: 20,000 bytes fill 2 TLS
     * records, giving 20,044 bytes; those fill 14 segments of 1,448, so the overhead is 44 + 14 ×
     * 52 = 772.
     */
    fun overhead(bytes: Long, http2: Boolean = false): Long {
        if (bytes <= 0) return 0
        val framed = bytes + if (http2) units(bytes, HTTP2_FRAME) * HTTP2_FRAME_HEADER else 0
        val encrypted = framed + units(framed, TLS_RECORD) * TLS_RECORD_OVERHEAD
        return encrypted - bytes + units(encrypted, SEGMENT) * SEGMENT_OVERHEAD
    }

    /**
     * Ceiling division: 1 byte is one unit, 16,384 is one, and 16,385 is two.
     */
    private fun units(bytes: Long, size: Long) = (bytes + size - 1) / size
}
