/*
 * Logs the user in with the application token. Only on success does it store the returned user
 * token and the user name in the session.
 */
package com.example.controlacceso.presenter.usecase

import com.example.controlacceso.remote.response.LoginRequest
import com.example.controlacceso.remote.service.SecurityService
import com.example.controlacceso.util.ApiCallState
import com.example.controlacceso.util.SessionManager
import com.example.controlacceso.util.URL
import com.example.controlacceso.util.apiCall
import com.example.controlacceso.util.bearer
import com.example.controlacceso.util.onSuccess

/**
 * Autentica al usuario con el token de la aplicación y guarda su token y su nombre en la sesión.
 */
class LoginCase(private val service: SecurityService, private val sessionManager: SessionManager) {
    suspend operator fun invoke(appToken: String, user: String, pass: String): ApiCallState<String> = apiCall {
        // The address uses the security server base, not the access server used by the other
        // cases.
        val url = String.format(URL.COMPLETE_SECURITY_URL, sessionManager.makeUrlSecurity(), URL.AUTENTICAR_USER_URL)
        // The Authorization header carries the application token, not a user token. Only the token
        // field of the response is kept.
        service.login(url, bearer(appToken), LoginRequest(user, pass)).token
    }.onSuccess {
        sessionManager.setUserToken(it)
        // The name is set after the token. On any error neither is set, so a failed login leaves
        // the previous session user in place.
        sessionManager.userName = user
    }
}
