package com.example.controlacceso.presenter.shared

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController

/**
 * Keyed on navController, so a new AppState is built only when the controller instance changes.
 */
@Composable
fun rememberAppState(navController: NavHostController = rememberNavController()): AppState =
  remember(navController) { AppState(navController) }
