package com.example.controlacceso.remote.response

/**
 * Modo de lectura de la pantalla de escaneo: ingreso o salida temporal.
 */
enum class ReadingMode {
    INGRESO,
    SALIDA_TEMPORAL
}
