/*
 * Calls the listener's Update on the main thread about every 950 ms until Stop removes the pending
 * run or the shared shutdown flag is seen. Each run reposts itself after Update, and exceptions
 * from Update are swallowed so one failure does not end the loop.
 */
package de.alsanor.framework.rungps.coreuv.components.updating

import android.os.Handler
import android.os.Looper
import android.util.Log

import de.alsanor.framework.rungps.frameworks.application.ThisApplication

class AppUpdater(listener: UpdateListener) {
    val handler = Handler(Looper.getMainLooper())

    private val updateRunnable: Runnable = object : Runnable {
        override fun run() {
            if (ThisApplication.shutdownRequested) {
                Log.d(ThisApplication.appName, "AppUpdater shutting down")
                return
            }
            try {
                listener.Update()
            } catch (e: Exception) {
                // a failing update must not stop the update loop
            }
            handler.postDelayed(this, SLEEP_TIME)
        }
    }

    init {
        Log.d(ThisApplication.appName, "AppUpdater starting")
        // Clears the shared flag before posting; otherwise a flag left set by an earlier shutdown
        // would end this new loop on its first run.
        ThisApplication.shutdownRequested = false
        handler.post(updateRunnable)
    }

    fun Stop() {
        handler.removeCallbacks(updateRunnable)
        Log.d(ThisApplication.appName, "AppUpdater shutting down")
    }

    companion object {
        const val SLEEP_TIME: Long = 950
    }
}
