package com.example.controlacceso.presenter.usecase

import com.example.controlacceso.local.db.Access
import com.example.controlacceso.local.db.AccessDao
import com.example.controlacceso.local.dtos.SpectacleDTO
import kotlinx.coroutines.flow.Flow

/**
 * Espectáculos y funciones de la base local con sus ingresos quemados.
 */
class SpectaclesCase(private val accessDao: AccessDao) {
    fun getSpectacles(): Flow<List<SpectacleDTO>> = accessDao.spectacles(Access.INGRESADO)
}
