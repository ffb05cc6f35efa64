package com.example.controlacceso.util

import android.content.Context
import androidx.annotation.StringRes

/**
 * Acceso a los textos de la aplicación desde fuera de la interfaz.
 */
class ResUtil(private val context: Context) {
    fun getString(@StringRes id: Int, vararg args: Any?): String = context.getString(id, *args)
}
