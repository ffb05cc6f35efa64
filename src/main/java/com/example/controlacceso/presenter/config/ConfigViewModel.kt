/*
 * Exposes the preferences' configuration flow to the config screen and saves a trimmed server
 * address through CAPreferences.setTickantelIp.
 */
package com.example.controlacceso.presenter.config

import androidx.lifecycle.ViewModel
import com.example.controlacceso.local.dtos.ConfigDTO
import com.example.controlacceso.util.CAPreferences
import kotlinx.coroutines.flow.StateFlow

class ConfigViewModel(private val preferences: CAPreferences) : ViewModel() {

    val configuration: StateFlow<ConfigDTO> = preferences.current

    fun setServerAddress(address: String) {
        preferences.setTickantelIp(address.trim())
    }
}
