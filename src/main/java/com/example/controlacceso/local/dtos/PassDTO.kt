package com.example.controlacceso.local.dtos

/**
 * Datos leídos del texto de un pase escaneado.
 */
data class PassDTO(
    val codigoIngreso: String,
    val fila: String?,
    val asiento: String?
)
