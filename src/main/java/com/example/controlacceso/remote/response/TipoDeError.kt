/*
 * Error category saved by name in the log entries of failed operations.
 */
package com.example.controlacceso.remote.response

enum class TipoDeError {
    ERROR_DE_SISTEMA,
    NO_EXISTE,
    ESTADO_ILEGAL
}
