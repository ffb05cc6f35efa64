package com.example.controlacceso.local.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Log guardado localmente hasta que el SyncWorker lo entrega al servidor.
 */
@Entity(tableName = "logs")
data class LogEntry(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val fecha: Long,
    val mensaje: String,
    val tipoError: String?,
    val operacion: String,
    val codigoIngreso: String?,
    val dispositivo: String,
    val usuario: String
)
