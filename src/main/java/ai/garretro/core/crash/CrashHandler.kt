package ai.garretro.core.crash

import android.content.Context
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.time.Instant

/**
 * installs a global uncaught-exception handler that captures the
 * crash to `last-crash.txt` in the app's filesDir, then hands off to
 * the previous handler.
 */
object CrashHandler {

    private const val FILE = "last-crash.txt"

    fun install(context: Context) {
        // application context, since the handler outlives any activity it was installed from.
        val appContext = context.applicationContext
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            try {
                val f = File(appContext.filesDir, FILE)
                // overwrites the file, so only the most recent crash is kept.
                f.writeText(render(thread.name, throwable, System.currentTimeMillis()))
            } catch (_: Throwable) {
                // last-resort: crash handler can't itself crash
            }
            // runs even if writing failed, so normal crash handling still follows.
            previous?.uncaughtException(thread, throwable)
        }
    }

    fun lastCrash(context: Context): String? {
        val f = File(context.filesDir, FILE).takeIf { it.exists() } ?: return null
        return f.readText()
    }

    fun clear(context: Context) {
        File(context.filesDir, FILE).delete()
    }

    fun render(thread: String, error: Throwable, at: Long): String {
        val sw = StringWriter()
        error.printStackTrace(PrintWriter(sw))
        // at = 0 renders as "at: 1970-01-01T00:00:00Z", always in UTC.
        val ts = Instant.ofEpochMilli(at)
        return "at: $ts\nthread: $thread\n$sw"
    }
}
