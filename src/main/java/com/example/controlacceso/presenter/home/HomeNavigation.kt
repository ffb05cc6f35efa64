/*
 * Registers the home destination with a ScanViewModel supplied by the caller rather than one
 * created per entry. It also declares the composition local for the current configuration, which
 * falls back to a default ConfigDTO when nothing provides one.
 */
package com.example.controlacceso.presenter.home

import androidx.compose.runtime.compositionLocalOf
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.example.controlacceso.local.dtos.ConfigDTO
import com.example.controlacceso.remote.response.ReadingMode

const val HOME_ROUTE = "home"

/**
 * Configuración actual, provista por la actividad a todas las pantallas.
 */
val LocalConfigComposition = compositionLocalOf { ConfigDTO() }

fun NavGraphBuilder.homeScreen(scanViewModel: ScanViewModel, setReadingMode: (ReadingMode) -> Unit) {
    composable(HOME_ROUTE) {
        HomeScreen(viewModel = scanViewModel, readModeChanged = setReadingMode)
    }
}
