/*
 * Hosts the login flow ahead of the main screen, using a Compose navigation graph that starts at
 * the login route and also reaches the config screen from the app bar. TacaLayout supplies the
 * error and loading callbacks handed to the login screen. A completed login replaces this activity
 * with MainActivity.
 */
package com.example.controlacceso.presenter.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.compose.NavHost
import com.example.controlacceso.presenter.config.configScreen
import com.example.controlacceso.presenter.login.LOGIN_ROUTE
import com.example.controlacceso.presenter.login.loginScreen
import com.example.controlacceso.presenter.shared.SimpleAppBar
import com.example.controlacceso.presenter.shared.TacaLayout
import com.example.controlacceso.presenter.shared.cleanNavigate
import com.example.controlacceso.presenter.shared.rememberAppState
import com.example.controlacceso.presenter.style.TacaTheme

class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            TacaTheme {
                val appState = rememberAppState()
                TacaLayout(
                    topBar = { SimpleAppBar(onNavigate = appState.navController::cleanNavigate) },
                    content = { onError, onLoading ->
                        NavHost(navController = appState.navController, startDestination = LOGIN_ROUTE) {
                            loginScreen(
                                onLoginComplete = ::openMain,
                                onError = onError,
                                onLoading = onLoading
                            )
                            // configScreen takes no callbacks, so errors on that screen never
                            // reach TacaLayout's banner.
                            configScreen()
                        }
                    }
                )
            }
        }
    }

    // The login screen calls this on every recomposition while authenticated, so it opens main once.
    private fun openMain() {
        // isFinishing becomes true once finish() has run, so repeated calls during the same
        // teardown start no second MainActivity.
        if (isFinishing) return
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes login from the back stack, so Back from the main screen does not
        // return here.
        finish()
    }
}
