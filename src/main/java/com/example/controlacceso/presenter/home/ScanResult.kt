package com.example.controlacceso.presenter.home

import android.content.Context
import com.example.controlacceso.local.db.Access

/**
 * Resultado de la última lectura que muestra la pantalla de escaneo.
 */
sealed class ScanResult {
    data object None : ScanResult()

    data class Success(val access: Access) : ScanResult()

    data class Error(val message: String, val description: String) : ScanResult() {
        fun errorMessage(ctx: Context): String = message

        fun errorDescription(ctx: Context): String = description
    }
}
