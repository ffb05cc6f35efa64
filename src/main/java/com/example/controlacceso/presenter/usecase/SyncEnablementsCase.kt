/*
 * Fetches the current user's enablements. When at least one arrives, it stores the first as the
 * control enablement and copies its reentry flag into the session. An empty list becomes an
 * ENABLEMENTS error. A failed call is returned as it came. In both cases the session is left
 * untouched.
 */
package com.example.controlacceso.presenter.usecase

import com.example.controlacceso.remote.response.HabilitacionControlResponse
import com.example.controlacceso.remote.service.AccessService
import com.example.controlacceso.util.ApiCallError
import com.example.controlacceso.util.ApiCallState
import com.example.controlacceso.util.SessionManager
import com.example.controlacceso.util.URL
import com.example.controlacceso.util.apiCall
import com.example.controlacceso.util.bearer

/**
 * Descarga las habilitaciones del usuario y guarda la primera; sin habilitaciones es un error.
 */
class SyncEnablementsCase(private val service: AccessService, private val sessionManager: SessionManager) {
    suspend operator fun invoke(): ApiCallState<List<HabilitacionControlResponse>> {
        val result = apiCall {
            val url = String.format(URL.COMPLETE_ACCESS_URL, sessionManager.makeUrlAccesos(), URL.HABILITACION_URL)
            service.enablements(url, bearer(sessionManager.getUserToken()))
        }
        if (result !is ApiCallState.Success) return result
        // Only the first enablement is saved. The caller still gets the full list in the returned
        // Success.
        val enablement = result.data.firstOrNull()
            ?: return ApiCallState.Error(ApiCallError(ApiCallState.ErrorType.ENABLEMENTS, "Sin habilitaciones"))
        sessionManager.saveControlEnablement(enablement)
        // Reentry permission follows the saved enablement, so it changes whenever a different
        // first enablement arrives.
        sessionManager.setAllowReentry(enablement.permiteReingreso)
        return result
    }
}
