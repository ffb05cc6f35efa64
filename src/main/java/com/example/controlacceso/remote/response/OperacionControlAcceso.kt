package com.example.controlacceso.remote.response

/**
 * Operación registrada en cada log que se envía al servidor.
 */
enum class OperacionControlAcceso {
    ACCESO_SINC_INICIAL,
    INGRESO,
    SALIDA_MOMENTANEA
}
