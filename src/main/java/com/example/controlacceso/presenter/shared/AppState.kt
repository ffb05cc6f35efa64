/*
 * Wraps the navigation controller so composables share one app-level holder.
 */
package com.example.controlacceso.presenter.shared

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController

class AppState(val navController: NavHostController)

/**
 * Keyed on the controller, so a new AppState is built only when a different controller is passed.
 */
@Composable
fun rememberAppState(navController: NavHostController = rememberNavController()): AppState =
  remember(navController) { AppState(navController) }
