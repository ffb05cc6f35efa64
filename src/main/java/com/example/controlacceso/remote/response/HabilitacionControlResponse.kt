package com.example.controlacceso.remote.response

/**
 * Habilitación del usuario para controlar una función de un espectáculo.
 */
data class HabilitacionControlResponse(
    val idHabilitacion: Long,
    val espectaculo: String?,
    val funcion: String?,
    val permiteReingreso: Boolean
)
