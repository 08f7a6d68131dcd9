/*
 * Wraps WorkManager calls for one unique periodic ServiceWorker job, all addressed by the same
 * name, so scheduling twice, checking and cancelling all act on the same work.
 */
package utils

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/**
 * Schedules, checks and cancels the one periodic work that starts MainService again.
 */
object WorkManagerUtils {
    private const val WORK_NAME = "main_service_work"

    /**
     * KEEP leaves a work already scheduled under the name as it is.
     */
    fun scheduleWork(context: Context) {
        // 15 minutes is the shortest interval WorkManager allows for periodic work.
        val request = PeriodicWorkRequest.Builder(ServiceWorker::class.java, 15, TimeUnit.MINUTES).build()
        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request)
    }

    /**
     * Waits for the work database, so it blocks the calling thread briefly.
     */
    fun isWorkScheduled(context: Context): Boolean {
        val infos = WorkManager.getInstance(context).getWorkInfosForUniqueWork(WORK_NAME).get()
        // Cancelled or finished work counts as not scheduled, so scheduleWork can be called again
        // afterwards.
        return infos.any { it.state == WorkInfo.State.ENQUEUED || it.state == WorkInfo.State.RUNNING }
    }

    fun cancelWork(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
    }
}
