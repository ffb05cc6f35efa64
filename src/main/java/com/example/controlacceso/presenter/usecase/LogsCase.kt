/*
 * Keeps log entries in the local log table and later uploads them in one batch. The three public
 * log methods differ only in which message, error type and entry code they pass to save. Save
 * stamps each entry with the current time and with the device id and user from preferences.
 * sendLogs posts every stored entry and then deletes exactly that list, so entries added during
 * the request stay for the next send.
 */
package com.example.controlacceso.presenter.usecase

import com.example.controlacceso.local.db.Access
import com.example.controlacceso.local.db.LogDao
import com.example.controlacceso.local.db.LogEntry
import com.example.controlacceso.remote.response.OperacionControlAcceso
import com.example.controlacceso.remote.response.TipoDeError
import com.example.controlacceso.remote.service.AccessService
import com.example.controlacceso.util.ApiCallState
import com.example.controlacceso.util.CAPreferences
import com.example.controlacceso.util.SessionManager
import com.example.controlacceso.util.URL
import com.example.controlacceso.util.apiCall
import com.example.controlacceso.util.bearer

/**
 * Guarda los logs de la aplicación y los envía al servidor.
 */
class LogsCase(
    private val logDao: LogDao,
    private val service: AccessService,
    private val sessionManager: SessionManager,
    private val preferences: CAPreferences
) {
    suspend fun logError(message: String, type: TipoDeError, operation: OperacionControlAcceso) =
        save(message, type, operation, null)

    /**
     * A successful access uses the operation name as its message and has no error type. The entry
     * code ties the log to the access.
     */
    suspend fun logAccess(access: Access, operation: OperacionControlAcceso) =
        save(operation.name, null, operation, access.codigoIngreso)

    suspend fun logAccessError(access: Access, message: String, operation: OperacionControlAcceso, type: TipoDeError) =
        save(message, type, operation, access.codigoIngreso)

    /**
     * Null type or code are stored as null columns. The type is stored by its enum name, such as
     * NO_EXISTE.
     */
    private suspend fun save(message: String, type: TipoDeError?, operation: OperacionControlAcceso, code: String?) {
        logDao.insert(
            LogEntry(
                fecha = System.currentTimeMillis(),
                mensaje = message,
                tipoError = type?.name,
                operacion = operation.name,
                codigoIngreso = code,
                dispositivo = preferences.getDeviceId(),
                usuario = preferences.getUser()
            )
        )
    }

    /**
     * Envía los logs guardados y borra los entregados.
     */
    suspend fun sendLogs(): ApiCallState<Unit> {
        val logs = logDao.all()
        // With nothing stored, no request is made and the result still counts as success, so a
        // retrying caller does not loop on an empty table.
        if (logs.isEmpty()) return ApiCallState.Success(Unit)
        return apiCall {
            // This format takes three arguments: the access base, a slash and the logs path.
            val url = String.format(URL.COMPLETE_BASE_URL, sessionManager.makeUrlAccesos(), "/", URL.LOGS_URL)
            // The token comes from the session here, unlike the other cases, which receive it as a
            // parameter.
            service.sendLogs(url, bearer(sessionManager.getUserToken()), logs)
            // The delete runs only if the post returned without throwing. On an HTTP or IO
            // failure, apiCall returns Error and all logs remain.
            logDao.delete(logs)
        }
    }
}
