/*
 * Runs a two-way sync of accesses on the view model scope. It posts the device id with every
 * locally pending access. For each returned access that also exists locally, it copies the
 * server's state, time, sync fields and last device, and clears the pending flag. Success records
 * the last connection and marks the session online and connected. A failure only marks it
 * disconnected.
 */
package com.example.controlacceso.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.controlacceso.local.db.AccessDao
import com.example.controlacceso.remote.response.ConnectionMode
import com.example.controlacceso.remote.response.SyncRequest
import com.example.controlacceso.remote.service.AccessService
import com.example.controlacceso.util.ApiCallState
import com.example.controlacceso.util.CAPreferences
import com.example.controlacceso.util.SessionManager
import com.example.controlacceso.util.URL
import com.example.controlacceso.util.apiCall
import com.example.controlacceso.util.bearer
import com.example.controlacceso.util.onError
import com.example.controlacceso.util.onSuccess
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Sincroniza los accesos con el servidor: envía los quemados pendientes y toma los cambios del
 * servidor, como los quemados hechos en otros dispositivos.
 */
class AccessViewModel(
    private val service: AccessService,
    private val accessDao: AccessDao,
    private val sessionManager: SessionManager,
    private val preferences: CAPreferences
) : ViewModel() {

    /**
     * The returned Job lets a caller wait for or cancel this sync.
     */
    fun synchronize(context: Context): Job = viewModelScope.launch {
        // Pending rows are read before the request, so an access burnt during the call is not sent
        // now. The merge below keeps it if its local time is newer.
        val pending = accessDao.pending()
        apiCall {
            val url = String.format(URL.COMPLETE_BASE_URL, sessionManager.makeUrlAccesos(), "/", URL.SINCRONIZAR_ACCESOS_URL)
            service.synchronize(url, bearer(sessionManager.getUserToken()), SyncRequest(preferences.getDeviceId(), pending))
        }.onSuccess { server ->
            server.forEach { remote ->
                val local = accessDao.find(remote.codigoIngreso) ?: return@forEach
                // A local change not yet accepted by the server is kept until it is sent again.
                if (!local.pendiente || remote.fechaHora >= local.fechaHora) {
                    // Returned codes with no local row are skipped, not inserted. For example, a
                    // local pending row at time 105 and a server time of 100 are left alone. A
                    // server time of 105 or later, or a row not pending, is overwritten and marked
                    // sent.
                    accessDao.update(
                        local.copy(
                            estado = remote.estado, fechaHora = remote.fechaHora, syncAcceso = remote.syncAcceso,
                            burnAccessTime = remote.burnAccessTime, ultimoDispositivo = remote.ultimoDispositivo,
                            pendiente = false
                        )
                    )
                }
            }
            // These steps run only when the server answered. They also force ONLINE even if the
            // observer last saw no network.
            sessionManager.saveLastConnection()
            sessionManager.setConnectionMode(ConnectionMode.ONLINE)
            sessionManager.setConnectionStatus(true)
        }.onError {
            // A failure leaves the connection mode as it was and changes only the status flag.
            sessionManager.setConnectionStatus(false)
        }
    }
}
