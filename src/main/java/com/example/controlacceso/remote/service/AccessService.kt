/*
 * Retrofit interface for the access server. Every method takes the complete url through @Url and
 * an Authorization header, for which callers pass bearer(token). Device, user and version travel
 * as query parameters. Configuration, enablements and accesses flow down to the device, while
 * synchronized accesses and log entries flow up.
 */
package com.example.controlacceso.remote.service

import com.example.controlacceso.local.db.Access
import com.example.controlacceso.local.db.LogEntry
import com.example.controlacceso.local.dtos.DeviceDTO
import com.example.controlacceso.remote.response.HabilitacionControlResponse
import com.example.controlacceso.remote.response.SyncRequest
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Servicio de control de acceso. Cada llamada recibe la url completa, armada con la dirección
 * del servidor configurada.
 */
interface AccessService {
    @GET
    suspend fun configuration(
        @Url url: String,
        @Header("Authorization") token: String,
        @Query("idDispositivo") deviceId: String
    ): DeviceDTO

    @GET
    suspend fun enablements(
        @Url url: String,
        @Header("Authorization") token: String
    ): List<HabilitacionControlResponse>

    /**
     * The returned list is what GetAccessCase inserts into the local table.
     */
    @GET
    suspend fun accesses(
        @Url url: String,
        @Header("Authorization") token: String,
        @Query("usuario") user: String,
        @Query("idDispositivo") deviceId: String,
        @Query("version") version: String
    ): List<Access>

    /**
     * Posts the device id with its pending accesses and receives the server's view of the
     * accesses, which AccessViewModel merges locally.
     */
    @POST
    suspend fun synchronize(
        @Url url: String,
        @Header("Authorization") token: String,
        @Body body: SyncRequest
    ): List<Access>

    /**
     * There is no return value, so a non-2xx reply surfaces only as an HttpException. That
     * exception is what keeps LogsCase from deleting logs after a failed send.
     */
    @POST
    suspend fun sendLogs(
        @Url url: String,
        @Header("Authorization") token: String,
        @Body logs: List<LogEntry>
    )

    @Streaming
    @GET
    suspend fun downloadApk(
        @Url url: String,
        @Header("Authorization") token: String,
        @Query("idDispositivo") deviceId: String
    ): ResponseBody
}
