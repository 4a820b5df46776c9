/*
 * Holds one TransferMeter per relay address, and the SQLite database the meters write to, for the
 * whole process. open must run before database returns anything other than null. Each open closes
 * the previous helper and empties the meter map, so meter builds new instances afterwards and
 * flush reaches only meters made since.
 */
package family.mcd.traffic

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/** The process-wide home of the relay traffic meters and of the database they keep. */
object TrafficMeters {
    /** One scheduled thread that every meter shares. */
    val worker: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { task ->
        Thread(task, "traffic-meters").apply { isDaemon = true }
    }
    private val meters = ConcurrentHashMap<String, TransferMeter>()
    /**
     * Volatile so that database, which takes no lock, sees the helper that the synchronized open
     * set on another thread.
     */
    @Volatile private var helper: SQLiteOpenHelper? = null

    /** Opens the meters' database; the app's start calls this once with its context. */
    @Synchronized
    fun open(context: Context) {
        helper?.close()
        meters.clear()
        helper = object : SQLiteOpenHelper(context.applicationContext, "traffic.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                // coverage holds one start time per relay. minutes holds one row per relay and
                // minute, and its primary key makes a second row for the same relay and minute a
                // conflict.
                db.execSQL("CREATE TABLE coverage(relay TEXT PRIMARY KEY, started INTEGER)")
                db.execSQL("CREATE TABLE minutes(relay TEXT, minute INTEGER, received INTEGER, sent INTEGER, PRIMARY KEY(relay, minute))")
            }

            // Version 1 is the only schema, so no upgrade step exists.
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
    }

    /** Null until open has run. */
    fun database(): SQLiteDatabase? = helper?.writableDatabase

    /** The one meter of a relay address, made on first use. */
    fun meter(relay: String): TransferMeter = meters.computeIfAbsent(relay) { TransferMeter(it) }

    /** Writes every meter's pending minutes now. */
    fun flush() = meters.values.forEach { it.flush() }
}
