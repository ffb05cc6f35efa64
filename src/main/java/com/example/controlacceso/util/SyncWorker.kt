package com.example.controlacceso.util

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.example.controlacceso.presenter.usecase.LogsCase
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Envía al servidor los logs guardados por [LogsCase]; si el envío falla, se reintenta.
 */
class SyncWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params), KoinComponent {

    private val logsCase: LogsCase by inject()

    override suspend fun doWork(): Result =
        if (logsCase.sendLogs() is ApiCallState.Success) Result.success() else Result.retry()
}
