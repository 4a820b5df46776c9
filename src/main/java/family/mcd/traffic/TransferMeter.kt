/*
 * Estimates the bytes a relay's HTTP calls and WebSockets move and keeps them as per-minute
 * totals. The OkHttp hooks from events(), interceptor() and watch() all feed record(), which adds
 * to an in-memory map keyed by epoch minute and schedules one flush() on TrafficMeters.worker.
 * flush() folds that map into the minutes table in one transaction. snapshot() merges stored rows
 * with still-pending ones and sums trailing 24-hour, 7-day and 30-day windows. record, flush and
 * snapshot are synchronized on the instance, so pending is only touched under that lock.
 */
package family.mcd.traffic

import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.Buffer
import okio.BufferedSink
import okio.ByteString
import okio.ForwardingSink
import okio.ForwardingSource
import okio.buffer

class TransferMeter(private val relay: String) {
    /**
     * received and sent are whole-byte estimates; partial is true when the meter's start time
     * falls after the window's cutoff, so the totals cover less than the given hours.
     */
    data class Window(val hours: Int, val received: Long, val sent: Long, val partial: Boolean)
    /**
     * pending maps an epoch minute to [received, sent] not yet written; queued is true while a
     * flush is scheduled, so a burst of record() calls schedules only one.
     */
    private var started = System.currentTimeMillis(); private val pending = sortedMapOf<Long, LongArray>(); private var queued = false
    // Keeps the earliest known start time for this relay across restarts
    init { runCatching { TrafficMeters.database()?.let { db -> db.execSQL("INSERT OR IGNORE INTO coverage VALUES(?,?)", arrayOf<Any>(relay, started)); db.rawQuery("SELECT started FROM coverage WHERE relay=?", arrayOf(relay)).use { if (it.moveToFirst()) started = it.getLong(0) } } } }
    /**
     * Calls where both counts are zero or negative are ignored, and a single negative count is
     * clamped to zero. Amounts in the same minute add into one array, so a burst becomes one row
     * update.
     */
    @Synchronized fun record(received: Long = 0, sent: Long = 0) {
        if (received <= 0 && sent <= 0) return
        val minute = System.currentTimeMillis() / 60_000
        val values = pending.getOrPut(minute) { longArrayOf(0, 0) }
        values[0] += received.coerceAtLeast(0); values[1] += sent.coerceAtLeast(0)
        if (!queued) { queued = true; TrafficMeters.worker.schedule(Runnable { flush() }, 5, TimeUnit.SECONDS) }
    }
    @Synchronized internal fun flush() {
        // Cleared first so that a record() after an early return below schedules a new flush; if
        // no database is available, pending is kept for that next attempt.
        queued = false
        if (pending.isEmpty()) return
        val db = runCatching { TrafficMeters.database() }.getOrNull() ?: return
        // On failure the transaction ends without setTransactionSuccessful, so it rolls back;
        // pending is kept and retried after 30 seconds, and because nothing was applied the retry
        // adds each amount once.
        runCatching {
            db.beginTransaction(); try {
                for ((minute, values) in pending) {
                    // Inserting a zero row before the update lets the addition work whether or not
                    // the minute already has a row.
                    db.execSQL("INSERT OR IGNORE INTO minutes VALUES(?,?,0,0)", arrayOf<Any>(relay, minute))
                    db.execSQL("UPDATE minutes SET received=received+?,sent=sent+? WHERE relay=? AND minute=?", arrayOf<Any>(values[0], values[1], relay, minute))
                }
                // Drop rows older than 35 days
                db.execSQL("DELETE FROM minutes WHERE minute<?", arrayOf<Any>(System.currentTimeMillis() / 60_000 - 35 * 24 * 60))
                db.setTransactionSuccessful()
            } finally { db.endTransaction() }
        }.onSuccess { pending.clear() }.onFailure { queued = true; TrafficMeters.worker.schedule(Runnable { flush() }, 30, TimeUnit.SECONDS) }
    }
    @Synchronized fun snapshot(now: Long = System.currentTimeMillis()): Pair<Long, List<Window>> {
        val rows = sortedMapOf<Long, LongArray>()
        // Reads 30 days of stored minutes, enough for the longest window, while flush() keeps 35.
        // If no database is returned, only pending minutes are counted.
        TrafficMeters.database()?.rawQuery("SELECT minute,received,sent FROM minutes WHERE relay=? AND minute>=?", arrayOf(relay, ((now / 60_000) - 30 * 24 * 60).toString()))?.use { c -> while (c.moveToNext()) rows[c.getLong(0)] = longArrayOf(c.getLong(1), c.getLong(2)) }
        // Unflushed minutes are added on top of stored ones, so recent traffic shows before
        // flush() has run.
        for ((minute, values) in pending) rows.getOrPut(minute) { longArrayOf(0, 0) }.run { this[0] += values[0]; this[1] += values[1] }
        // For a minute starting 30 seconds before the cutoff, ratio = (start + 60000 - cutoff) /
        // 60000 = 0.5, so half its bytes count; minutes ending at or before the cutoff clamp to 0
        // and later ones to 1. Minutes starting after now are skipped.
        val windows = listOf(24, 168, 720).map { hours ->
            val cutoff = now - hours * 3_600_000L; var rx = 0.0; var tx = 0.0
            // Minutes straddling the cutoff are counted proportionally
            for ((minute, value) in rows) { val minuteStart = minute * 60_000L; if (minuteStart > now) continue; val ratio = ((minuteStart + 60_000L - cutoff).toDouble() / 60_000L).coerceIn(0.0, 1.0); rx += value[0] * ratio; tx += value[1] * ratio }
            Window(hours, rx.toLong(), tx.toLong(), started > cutoff)
        }
        return started to windows
    }
    fun events(): EventListener.Factory = object : EventListener.Factory {
        override fun create(call: Call): EventListener = object : EventListener() {
            private var metered = true
            // Each call gets its own listener; metered is decided once per call from its method
            // and encoded path, and every later hook checks it.
            override fun callStart(call: Call) { metered = TransferMath.included(call.request().method, call.request().url.encodedPath) }
            // Rough estimate of a TLS handshake
            override fun secureConnectStart(call: Call) { if (metered) record(4096L, 512L) }
            // The sent size is the header block plus method, path and a fixed 16 bytes for the
            // request line, with TransferMath overhead added.
            override fun requestHeadersEnd(call: Call, request: Request) { if (!metered) return; val size = headerSize(request.headers)+request.method.length+request.url.encodedPath.length+16; record(0, size + TransferMath.overhead(size)) }
            // For HTTP/2, half the header size plus 16, at least 9, is used: 100 header bytes give
            // 66. Other protocols add 32 for the status line.
            override fun responseHeadersEnd(call: Call, response: Response) { if (!metered) return; val size = if (response.protocol == Protocol.HTTP_2) maxOf(9L, headerSize(response.headers)/2+16) else headerSize(response.headers)+32L; record(size + TransferMath.overhead(size, response.protocol == Protocol.HTTP_2), 0) }
        }
    }
    // Approximate wire size of a header block: "name: value\r\n" per line plus the closing CRLF
    private fun headerSize(headers: Headers): Long {
        var size = 2L
        // A single header "Host: a" adds 4 + 1 + 4 = 9 to the starting 2, giving 11.
        for (index in 0 until headers.size) size += headers.name(index).length + headers.value(index).length + 4
        return size
    }
    fun interceptor() = Interceptor { chain ->
        val request = chain.request(); if (!TransferMath.included(request.method, request.url.encodedPath)) return@Interceptor chain.proceed(request)
        val body = request.body
        // Each write to the counting sink records its byteCount as sent; flushing the buffered
        // wrapper after writeTo pushes the remaining bytes through it before writeTo returns.
        val sending = if (body == null) request else request.newBuilder().method(request.method, object : RequestBody() { override fun contentLength() = body.contentLength(); override fun contentType() = body.contentType(); override fun writeTo(sink: BufferedSink) { val counted = object : ForwardingSink(sink) { override fun write(source: Buffer, byteCount: Long) { super.write(source, byteCount); record(0, byteCount + TransferMath.overhead(byteCount)) } }.buffer(); body.writeTo(counted); counted.flush() } }).build()
        val response = chain.proceed(sending)
        val responseBody = response.body ?: return@Interceptor response
        // Received bytes are counted as the caller reads them, so a body read only partly records
        // only what was read; n > 0 skips the -1 end-of-stream result.
        val source = object : ForwardingSource(responseBody.source()) { override fun read(sink: Buffer, byteCount: Long): Long { val n = super.read(sink, byteCount); if (n > 0) record(n + TransferMath.overhead(n, response.protocol == Protocol.HTTP_2), 0); return n } }.buffer()
        response.newBuilder().body(object : ResponseBody() { override fun contentLength() = responseBody.contentLength(); override fun contentType() = responseBody.contentType(); override fun source() = source }).build()
    }
    fun watch(listener: WebSocketListener): WebSocketListener = object : WebSocketListener() {
        private val closed = AtomicBoolean(false); private var heartbeat: ScheduledFuture<*>? = null
        // While open, a fixed heartbeat amount is recorded every 20 seconds, twice on every third
        // tick; the task runs until finish() cancels it.
        override fun onOpen(webSocket: WebSocket, response: Response) { var tick = 0; heartbeat = TrafficMeters.worker.scheduleAtFixedRate({ if (!closed.get()) { this@TransferMeter.record(31L, 35L); tick++; if (tick % 3 == 0) this@TransferMeter.record(31L, 35L) } }, 20, 20, TimeUnit.SECONDS); listener.onOpen(webSocket, response) }
        // Text is measured in encoded bytes, with a 2-byte frame header below 126 bytes and 4
        // otherwise: a 10-byte message records 12, then the overhead of 12.
        override fun onMessage(webSocket: WebSocket, text: String) { val n = text.toByteArray().size.toLong(); this@TransferMeter.record(if (n<126) 2+n else 4+n, 0); this@TransferMeter.record(TransferMath.overhead(2+n),0); listener.onMessage(webSocket, text) }
        override fun onMessage(webSocket: WebSocket, bytes: ByteString) { val n=bytes.size.toLong(); this@TransferMeter.record(n+4+TransferMath.overhead(n+4),0); listener.onMessage(webSocket, bytes) }
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { finish(); listener.onClosing(webSocket, code, reason) }
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) { finish(); listener.onClosed(webSocket, code, reason) }
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { finish(); listener.onFailure(webSocket, t, response) }
        // closed makes this run once across onClosing, onClosed and onFailure; cancel(false) lets
        // a running tick finish, whose closed check then stops further records. A final fixed
        // amount is recorded before TrafficMeters.flush() is called.
        private fun finish() { if (closed.compareAndSet(false,true)) { heartbeat?.cancel(false); this@TransferMeter.record(31L, 35L); TrafficMeters.flush() } }
    }
}
