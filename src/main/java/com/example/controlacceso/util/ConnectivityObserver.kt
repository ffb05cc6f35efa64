/*
 * Follows the device's default network with a ConnectivityManager callback and writes ONLINE or
 * OFFLINE into the session as networks appear and drop. init and stop are guarded by the
 * registered flag, so repeated calls do nothing and the one callback object is never registered
 * twice.
 */
package com.example.controlacceso.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import com.example.controlacceso.remote.response.ConnectionMode

/**
 * Sigue la red del dispositivo y guarda el modo de conexión que muestra el indicador de la barra.
 */
class ConnectivityObserver(context: Context, private val sessionManager: SessionManager) {

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            sessionManager.setConnectionMode(ConnectionMode.ONLINE)
        }

        // Only the loss of the default network tracked by the callback reaches here.
        override fun onLost(network: Network) {
            sessionManager.setConnectionMode(ConnectionMode.OFFLINE)
        }
    }

    private var registered = false

    fun init() {
        if (registered) return
        // When a default network exists, the callback reports it through onAvailable. Without one,
        // no callback fires, so OFFLINE is set here.
        if (connectivityManager.activeNetwork == null) {
            sessionManager.setConnectionMode(ConnectionMode.OFFLINE)
        }
        connectivityManager.registerDefaultNetworkCallback(callback)
        registered = true
    }

    fun stop() {
        if (!registered) return
        connectivityManager.unregisterNetworkCallback(callback)
        registered = false
    }
}
