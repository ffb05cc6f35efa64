package com.example.controlacceso.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun Long.toDateFormat(pattern: String): String =
    SimpleDateFormat(pattern, Locale.getDefault()).format(Date(this))

/**
 * Pasa una fecha del servidor (yyyy-MM-dd'T'HH:mm:ss) al formato que se muestra; si no se puede
 * leer, la deja como vino.
 */
fun String.toNormalFormat(): String =
    runCatching { SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(this)!!.time }
        .map { it.toDateFormat("dd/MM/yyyy HH:mm") }
        .getOrDefault(this)
