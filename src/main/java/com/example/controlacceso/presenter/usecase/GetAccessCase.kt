/*
 * Downloads the accesses enabled for one user, device and app version. On success it inserts the
 * whole list into the local access table. On failure nothing is written and the error is returned
 * unchanged.
 */
package com.example.controlacceso.presenter.usecase

import com.example.controlacceso.local.db.Access
import com.example.controlacceso.local.db.AccessDao
import com.example.controlacceso.remote.service.AccessService
import com.example.controlacceso.util.ApiCallState
import com.example.controlacceso.util.SessionManager
import com.example.controlacceso.util.URL
import com.example.controlacceso.util.apiCall
import com.example.controlacceso.util.bearer
import com.example.controlacceso.util.onSuccess

/**
 * Descarga los accesos habilitados para el usuario y los guarda en la base local.
 */
class GetAccessCase(
    private val service: AccessService,
    private val sessionManager: SessionManager,
    private val accessDao: AccessDao
) {
    /**
     * The returned Success carries the server list itself, and it is returned after insertAll has
     * stored it.
     */
    suspend operator fun invoke(token: String, user: String, deviceId: String, version: String): ApiCallState<List<Access>> =
        apiCall {
            // Uses the access server base with the access path, the same format as
            // ConfigurationsCase.
            val url = String.format(URL.COMPLETE_ACCESS_URL, sessionManager.makeUrlAccesos(), URL.ACCESS_URL)
            service.accesses(url, bearer(token), user, deviceId, version)
        }.onSuccess { accessDao.insertAll(it) }
}
