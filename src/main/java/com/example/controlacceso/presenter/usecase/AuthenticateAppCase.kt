/*
 * Builds the security URL from the session and posts the package name and app version. On success,
 * the returned token is stored in the session.
 */
package com.example.controlacceso.presenter.usecase

import android.content.Context
import com.example.controlacceso.remote.response.AppAuthRequest
import com.example.controlacceso.remote.service.SecurityService
import com.example.controlacceso.util.ApiCallState
import com.example.controlacceso.util.SessionManager
import com.example.controlacceso.util.URL
import com.example.controlacceso.util.apiCall
import com.example.controlacceso.util.onSuccess

/**
 * Autentica la aplicación (nombre y versión) ante el servicio de seguridad; devuelve su token.
 */
class AuthenticateAppCase(
    private val context: Context,
    private val service: SecurityService,
    private val sessionManager: SessionManager
) {
    suspend operator fun invoke(): ApiCallState<String> = apiCall {
        // makeUrlSecurity is called on every invoke, so each request uses the server part the
        // session holds at that moment.
        val url = String.format(URL.COMPLETE_SECURITY_URL, sessionManager.makeUrlSecurity(), URL.AUTENTICAR_APLICACION_URL)
        // The token is saved only through onSuccess, after this block has returned it.
        service.authenticateApp(url, AppAuthRequest(context.packageName, sessionManager.version)).token
    }.onSuccess { sessionManager.setApkToken(it) }
}
