/*
 * Schedules SyncWorker as unique periodic background work every syncDelay minutes, and only while
 * a network connection is available. initSync enqueues the work under the class name with REPLACE,
 * so calling it again swaps the existing schedule for a new one instead of adding a second.
 * cancelSync cancels every job in WorkManager, not only this one.
 */
package com.example.controlacceso.util

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/**
 * Clase controladora para la sincronizacion
 */
class SyncManager(private val context: Context) {
    private val uniqueTag: String = javaClass.name
    private val syncDelay: Long = 5
    fun initSync() {
        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val syncRequest = PeriodicWorkRequest.Builder(
            SyncWorker::class.java,
            syncDelay,
            TimeUnit.MINUTES
        )
            .setConstraints(constraints)
            .build()
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            uniqueTag, ExistingPeriodicWorkPolicy.REPLACE,
            syncRequest
        )
    }

    fun cancelSync(context: Context) {
        WorkManager.getInstance(context).cancelAllWork()
    }
}
