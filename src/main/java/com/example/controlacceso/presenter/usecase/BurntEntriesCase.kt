package com.example.controlacceso.presenter.usecase

import com.example.controlacceso.local.db.Access
import com.example.controlacceso.local.db.AccessDao
import kotlinx.coroutines.flow.Flow

/**
 * Cantidad de ingresos quemados, al día con la base local.
 */
class BurntEntriesCase(private val accessDao: AccessDao) {
    operator fun invoke(): Flow<Int> = accessDao.countByState(Access.INGRESADO)
}
