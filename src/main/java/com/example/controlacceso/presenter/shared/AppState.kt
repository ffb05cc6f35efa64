package com.example.controlacceso.presenter.shared

import androidx.navigation.NavHostController

/**
 * Holds the NavHostController so screens share one navigation state.
 */
class AppState(val navController: NavHostController)
