/*
 * Polls a condition every 10 ms for up to 10 seconds, idling the main looper between polls so that
 * posted work runs; on timeout check throws IllegalStateException.
 */
package family.mcd

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Waits for the update engine's background work, running what it posts to the main thread meanwhile. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "Timed out" }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
