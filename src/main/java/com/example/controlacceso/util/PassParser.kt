package com.example.controlacceso.util

import android.content.Context
import com.example.controlacceso.R
import com.example.controlacceso.local.dtos.PassDTO

/**
 * Lee el texto de un pase: la primera línea es el código de ingreso y las siguientes son pares
 * "Etiqueta: valor", con las etiquetas de fila y asiento de la aplicación.
 */
object PassParser {
    fun parse(value: String, context: Context): PassDTO {
        val lines = value.lines().map { it.trim() }.filter { it.isNotEmpty() }
        val fields = lines.drop(1).mapNotNull { line ->
            line.split(":", limit = 2).takeIf { it.size == 2 }?.let { (label, data) ->
                label.trim().lowercase() to data.trim()
            }
        }.toMap()
        fun field(label: Int) = fields[context.getString(label).lowercase()]
        return PassDTO(
            codigoIngreso = lines.firstOrNull().orEmpty(),
            fila = field(R.string.StrFila),
            asiento = field(R.string.StrAsiento)
        )
    }
}
