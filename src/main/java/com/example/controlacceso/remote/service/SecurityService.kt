package com.example.controlacceso.remote.service

import com.example.controlacceso.remote.response.AppAuthRequest
import com.example.controlacceso.remote.response.LoginRequest
import com.example.controlacceso.remote.response.TokenResponse
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Servicio de seguridad: autenticación de la aplicación y del usuario.
 * Cada llamada recibe la url completa, armada con la dirección del servidor configurada.
 */
interface SecurityService {
    @POST
    suspend fun authenticateApp(@Url url: String, @Body body: AppAuthRequest): TokenResponse

    @POST
    suspend fun login(
        @Url url: String,
        @Header("Authorization") token: String,
        @Body body: LoginRequest
    ): TokenResponse
}
