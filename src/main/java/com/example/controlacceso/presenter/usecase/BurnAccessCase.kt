/*
 * Marks an access as entered or temporarily out in the local database, stamping the time and
 * device and flagging it pending for upload.
 */
package com.example.controlacceso.presenter.usecase

import com.example.controlacceso.local.db.Access
import com.example.controlacceso.local.db.AccessDao
import com.example.controlacceso.util.CAPreferences
import com.example.controlacceso.util.toDateFormat

/**
 * Quema un acceso en la base local (ingreso o salida temporal) y lo marca para la próxima
 * sincronización.
 */
class BurnAccessCase(private val accessDao: AccessDao, private val preferences: CAPreferences) {

    suspend fun burnIn(access: Access) {
        val now = System.currentTimeMillis()
        // Only an entry sets burnAccessTime; a temporary exit keeps the previous entry's time.
        burn(access.copy(estado = Access.INGRESADO, burnAccessTime = now.toDateFormat("dd/MM/yyyy HH:mm")), now)
    }

    suspend fun burnOut(access: Access) = burn(access.copy(estado = Access.SALIDA_MOMENTANEA), System.currentTimeMillis())

    private suspend fun burn(access: Access, time: Long) {
        // Clearing syncAcceso and setting pendiente puts the row in AccessDao.pending. Update
        // matches by codigoIngreso and changes nothing if no such row exists.
        accessDao.update(
            access.copy(fechaHora = time, ultimoDispositivo = preferences.getDeviceId(), syncAcceso = null, pendiente = true)
        )
    }
}
