/*
 * Bodies for the app and user authentication calls, their token reply, and the access
 * synchronization post.
 */
package com.example.controlacceso.remote.response

import com.example.controlacceso.local.db.Access

data class AppAuthRequest(val aplicacion: String, val version: String)

data class LoginRequest(val usuario: String, val password: String)

data class TokenResponse(val token: String)

/**
 * Pairs the device id with the locally pending accesses.
 */
data class SyncRequest(val idDispositivo: String, val accesos: List<Access>)
