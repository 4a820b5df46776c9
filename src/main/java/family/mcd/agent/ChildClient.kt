/*
 * Builds one OkHttpClient for a relay connection: TLS trusts the setup's trust manager, and every
 * call and network exchange is reported to the meter of the first relay address. close shuts down
 * the dispatcher's threads and empties the connection pool.
 */
package family.mcd.agent

import family.mcd.traffic.TrafficMeters
import javax.net.ssl.SSLContext
import okhttp3.OkHttpClient

/**
 * The agent's HTTPS client for the family relay of its setup: it trusts what the setup's CA
 * trusts, and the relay's traffic meter counts every call.
 */
class ChildClient(val connection: Connection) {
    /** The relay address tried first. */
    val address: String = connection.setup.addresses.first()

    val http: OkHttpClient = connection.setup.trustManager().let { trust ->
        val meter = TrafficMeters.meter(address)
        OkHttpClient.Builder()
            .sslSocketFactory(SSLContext.getInstance("TLS").apply { init(null, arrayOf(trust), null) }.socketFactory, trust)
            .eventListenerFactory(meter.events())
            .addNetworkInterceptor(meter.interceptor())
            .build()
    }

    /** The client that big downloads start from; callers add their own timeouts. */
    fun downloadClient(): OkHttpClient = http

    fun close() {
        http.dispatcher.executorService.shutdown()
        http.connectionPool.evictAll()
    }
}
