/*
 * Fetches the device configuration from the access server. Only when the call succeeds does it
 * store the configuration in the session and the device id in preferences. Any failure comes back
 * as an ApiCallState.Error and saves nothing.
 */
package com.example.controlacceso.presenter.usecase

import com.example.controlacceso.local.dtos.DeviceDTO
import com.example.controlacceso.remote.service.AccessService
import com.example.controlacceso.util.ApiCallState
import com.example.controlacceso.util.CAPreferences
import com.example.controlacceso.util.SessionManager
import com.example.controlacceso.util.URL
import com.example.controlacceso.util.apiCall
import com.example.controlacceso.util.bearer
import com.example.controlacceso.util.onSuccess

/**
 * Descarga la configuración del dispositivo y la guarda junto con su identificador.
 */
class ConfigurationsCase(
    private val service: AccessService,
    private val sessionManager: SessionManager,
    private val preferences: CAPreferences
) {
    suspend operator fun invoke(token: String, deviceId: String): ApiCallState<DeviceDTO> = apiCall {
        // The service takes the complete url, so it is built here from the configured access base
        // and the configuration path.
        val url = String.format(URL.COMPLETE_ACCESS_URL, sessionManager.makeUrlAccesos(), URL.CONFIGURATION_URL)
        service.configuration(url, bearer(token), deviceId)
    }.onSuccess {
        // These two steps run only after a Success, so a refused or unreachable call leaves the
        // earlier configuration and device id as they were.
        sessionManager.update(it)
        preferences.saveDeviceId(deviceId)
    }
}
