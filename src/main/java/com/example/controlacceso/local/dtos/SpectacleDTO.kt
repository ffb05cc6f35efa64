package com.example.controlacceso.local.dtos

/**
 * Función de un espectáculo con la cantidad de ingresos quemados.
 */
data class SpectacleDTO(
    val espectaculo: String?,
    val funcion: String?,
    val entradas: Int
)
