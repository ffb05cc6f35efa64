/*
 * Registers the login destination in a navigation graph, passing the completion, error and loading
 * callbacks straight through to the login screen, which enters and leaves with fades.
 */
package com.example.controlacceso.presenter.login

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

const val LOGIN_ROUTE = "login"

fun NavGraphBuilder.loginScreen(
  onLoginComplete: () -> Unit,
  onError: (String) -> Unit,
  onLoading: (Boolean) -> Unit
) {
  composable(
    LOGIN_ROUTE,
    enterTransition = { fadeIn() },
    exitTransition = { fadeOut() }
  ) {
    LoginScreen(
      onComplete = onLoginComplete,
      onError = onError,
      onLoading = onLoading
    )
  }
}
