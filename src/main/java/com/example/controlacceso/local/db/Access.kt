package com.example.controlacceso.local.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Acceso (entrada) de una función, tal como lo envía el servidor y como queda tras cada quemado.
 *
 * @property fechaHora momento del último cambio de estado, en milisegundos
 * @property syncAcceso fecha del servidor en que se sincronizó el último cambio
 * @property burnAccessTime fecha y hora del último ingreso, como se muestra
 * @property pendiente el último cambio aún no se envió al servidor
 */
@Entity(tableName = "accesos")
data class Access(
    @PrimaryKey val codigoIngreso: String,
    val estado: String? = null,
    val fechaHora: Long = 0,
    val syncAcceso: String? = null,
    val burnAccessTime: String? = null,
    val ultimoDispositivo: String? = null,
    val nombreSector: String? = null,
    val fila: String? = null,
    val asiento: String? = null,
    val nombreBeneficiario: String? = null,
    val documentoBeneficiario: String? = null,
    val espectaculo: String? = null,
    val funcion: String? = null,
    val pendiente: Boolean = false
) {
    fun hasSeat(): Boolean = !fila.isNullOrEmpty() || !asiento.isNullOrEmpty()

    fun noStatus(): Boolean = estado.isNullOrEmpty()

    fun statusIn(): Boolean = estado == INGRESADO

    fun statusOut(): Boolean = estado == SALIDA_MOMENTANEA

    fun statusNotIn(): Boolean = estado == NO_INGRESADO

    companion object {
        const val INGRESADO = "INGRESADO"
        const val SALIDA_MOMENTANEA = "SALIDA_MOMENTANEA"
        const val NO_INGRESADO = "NO_INGRESADO"
    }
}
