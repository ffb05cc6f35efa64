/*
 * Adds the spectacles destination to a Compose navigation graph, showing SpectaclesScreen with no
 * enter or exit animation.
 */
package com.example.controlacceso.presenter.spectacles

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

/**
 * Callers reach the screen by navigating to this exact route.
 */
internal const val SPECTACLES_ROUTE = "spectacles"

fun NavGraphBuilder.spectaclesScreen() {
    composable(
        route = SPECTACLES_ROUTE,
        content = { SpectaclesScreen() },
        enterTransition = { EnterTransition.None },
        exitTransition = { ExitTransition.None }
    )
}
