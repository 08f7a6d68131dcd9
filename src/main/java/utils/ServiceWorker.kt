/*
 * Runs as periodic work: on each run it checks the "service_enabled" flag in MainService's
 * preferences file and, when it is set, asks for MainService to start in the foreground.
 */
package utils

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.belteza.main.main.MainService

/**
 * Starts MainService again while the lock is enabled ("service_enabled"); a running service
 * ignores the extra start.
 */
class ServiceWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val prefs = applicationContext.getSharedPreferences(MainService.prefsName, Context.MODE_PRIVATE)
        if (prefs.getBoolean("service_enabled", false)) {
            ContextCompat.startForegroundService(
                applicationContext, Intent(applicationContext, MainService::class.java)
            )
        }
        // Success on both paths, so WorkManager never retries; the next period simply checks
        // again.
        return Result.success()
    }
}
