/*
 * Exposes the spectacle list from SpectaclesCase as a Flow for the UI to collect.
 */
package com.example.controlacceso.presenter.spectacles

import androidx.lifecycle.ViewModel

import com.example.controlacceso.local.dtos.SpectacleDTO
import com.example.controlacceso.presenter.usecase.SpectaclesCase

import kotlinx.coroutines.flow.Flow

class SpectaclesViewModel(spectaclesCase: SpectaclesCase) : ViewModel() {
    /**
     * Requested once, when the ViewModel is built, not on each collection.
     */
    val spectacles: Flow<List<SpectacleDTO>> = spectaclesCase.getSpectacles()
}
