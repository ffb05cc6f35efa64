package com.example.controlacceso.local.dtos

import com.example.controlacceso.remote.response.ConnectionMode

/**
 * Foto de la configuración guardada en [com.example.controlacceso.util.CAPreferences].
 */
data class ConfigDTO(
    val serverAddress: String = "",
    val deviceId: String = "",
    val connection: String = ConnectionMode.ONLINE.name,
    val connectionStatus: Boolean = true,
    val logsDelay: Int = 0,
    val accessDelay: Int = 0,
    val user: String = "",
    val deviceLabel: String = "",
    val lastSyncTime: Long = 0,
    val useCamera: Boolean = true,
    val allowReentry: Boolean = true
)
