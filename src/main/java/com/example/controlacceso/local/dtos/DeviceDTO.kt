package com.example.controlacceso.local.dtos

/**
 * Configuración del dispositivo que envía el servidor.
 */
data class DeviceDTO(
    val idDispositivo: String?,
    val idRegistro: String?,
    val etiqueta: String?,
    val segundosSicronizacionAccesos: Int,
    val segundosSicronizacionLog: Int,
    val usaCamara: Boolean
)
