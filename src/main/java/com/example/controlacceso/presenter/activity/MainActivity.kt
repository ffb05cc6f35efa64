/*
 * Runs the main scanning screen and keeps the session and access data in step with the app's
 * lifecycle. In onCreate it starts connectivity observation, sets up background sync, starts a
 * repeating access sync on the main looper and registers a broadcast receiver for scanner codes.
 * It then builds the Compose UI: a nav host with home, config and spectacles screens, plus a
 * logout dialog. Each received code goes to scanViewModel together with the current readingMode,
 * which the home screen can change. Going to the background arms a logout timer and pauses the
 * sync; returning cancels the timer and restarts the sync.
 */
package com.example.controlacceso.presenter.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import androidx.activity.compose.setContent
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.compose.NavHost
import com.example.controlacceso.presenter.config.ConfigViewModel
import com.example.controlacceso.presenter.config.configScreen
import com.example.controlacceso.presenter.home.HOME_ROUTE
import com.example.controlacceso.presenter.home.LocalConfigComposition
import com.example.controlacceso.presenter.home.ScanViewModel
import com.example.controlacceso.presenter.home.homeScreen
import com.example.controlacceso.presenter.shared.FullAppBar
import com.example.controlacceso.presenter.shared.LogoutDialog
import com.example.controlacceso.presenter.shared.TacaLayout
import com.example.controlacceso.presenter.shared.checkPermissionState
import com.example.controlacceso.presenter.shared.cleanNavigate
import com.example.controlacceso.presenter.shared.rememberAppState
import com.example.controlacceso.presenter.shared.rememberPermissions
import com.example.controlacceso.presenter.spectacles.spectaclesScreen
import com.example.controlacceso.presenter.style.TacaTheme
import com.example.controlacceso.remote.response.ReadingMode
import com.example.controlacceso.util.CAPreferences
import com.example.controlacceso.util.ConnectivityObserver
import com.example.controlacceso.util.SessionManager
import com.example.controlacceso.util.SyncManager
import com.example.controlacceso.viewmodel.AccessViewModel
import org.koin.android.ext.android.inject
import org.koin.compose.koinInject
import java.util.Timer
import java.util.TimerTask

class MainActivity : LifecycleActivity() {

    private val sessionManager: SessionManager by inject()
    private val connectivityObserver: ConnectivityObserver by inject()
    private val preferences: CAPreferences by inject()
    private val accessViewModel: AccessViewModel by inject()
    private val syncManager: SyncManager by inject()
    /**
     * The same instance is used by scanReceiver and passed to homeScreen, so codes arriving by
     * broadcast reach the view model the home screen receives.
     */
    internal val scanViewModel: ScanViewModel by inject()

    /**
     * This is replaced on each activateLogoutTimer call, because a cancelled java.util.Timer
     * throws IllegalStateException if asked to schedule again.
     */
    private var timer = Timer()

    /**
     * This is created on the first enableAccessSync call. onCreate makes that call before anything
     * can call disableAccessSync, which assumes the handler exists.
     */
    private lateinit var syncHandler: Handler

    /**
     * scanReceiver reads this on every scan, so a code is checked with the mode set at the moment
     * it arrives, starting with INGRESO.
     */
    internal var readingMode = ReadingMode.INGRESO

    // Synchronizes accesses and reschedules itself with the configured interval
    private val synchronizeAccessTask: Runnable = object : Runnable {
        override fun run() {
            accessViewModel.synchronize(this@MainActivity)
            // The interval is read from preferences on every run, so a changed value takes effect
            // from the next cycle; postDelayed takes milliseconds.
            syncHandler.postDelayed(this, preferences.getSyncAccessTime())
        }
    }

    private val scanReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {

            // DataWedge scanners send the code in their own extra, other scanners in "data"
            val scanResult = if (
                intent != null &&
                intent.hasExtra("com.symbol.datawedge.source")
            ) {
                // If the source extra is present but the data string is missing, this yields null
                // and the scan is dropped below.
                intent.getStringExtra("com.symbol.datawedge.data_string")
            } else {
                intent?.getStringExtra("data")
            }

            // Null or empty results are ignored, so checkCode only ever receives a non-empty code.
            if (!scanResult.isNullOrEmpty()) {
                scanViewModel.checkCode(scanResult, readingMode)
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        connectivityObserver.init()

        initSyncManager()
        // This starts the first sync immediately through a post; later runs reschedule themselves.
        enableAccessSync()

        addReceiver()

        setContent {

            TacaTheme {
                val appState = rememberAppState()

                val configViewModel = koinInject<ConfigViewModel>()
                val localConfig by configViewModel.configuration.collectAsStateWithLifecycle()

                val logoutAlert = remember { mutableStateOf(false) }
                val permissionGranted = remember { mutableStateOf(false) }

                val permissions = rememberPermissions {
                    permissionGranted.value = true
                }

                // The effect is keyed on the flag, so it runs again when the permission callback
                // flips it to true.
                LaunchedEffect(permissionGranted.value){
                    checkPermissionState(permissions, permissionGranted)
                }

                if(logoutAlert.value){
                    LogoutDialog(onAction = { confirmed ->
                        logoutAlert.value = false
                        if (confirmed) logout()
                    })
                }

                // The configuration flow's current value is given to every composable below
                // through LocalConfigComposition, and it recomposes when the flow emits.
                CompositionLocalProvider(LocalConfigComposition provides localConfig){
                    TacaLayout(
                        topBar = {
                            FullAppBar(
                                onNavigate = appState.navController::cleanNavigate,
                                onLogout = { logoutAlert.value = true }
                            )
                        },
                        content = { _, _ ->
                            NavHost(
                                navController = appState.navController,
                                startDestination = HOME_ROUTE,
                                exitTransition = { ExitTransition.None }
                            ) {

                                homeScreen(
                                    scanViewModel = scanViewModel,
                                    setReadingMode = { mode ->
                                        readingMode = mode
                                    }
                                )

                                configScreen()

                                spectaclesScreen()

                            }
                        }
                    )
                }
            }

        }
    }

    override fun onResume() {
        super.onResume()
        if (!sessionManager.isUserLoggedIn()) {
            val intent = Intent(this, LoginActivity::class.java)
            // NEW_TASK together with CLEAR_TASK removes the existing task, including this
            // activity, so Back cannot return here without a session.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        connectivityObserver.stop()
        // The remaining steps undo what onCreate set up, so the sync stops reposting and the
        // receiver is not leaked.
        disableAccessSync()
        removeReceiver()
    }

    override fun onForeground() {
        deactivateLogoutTimer()
        enableAccessSync()
    }

    override fun onBackground() {
        activateLogoutTimer()
        disableAccessSync()
    }

    private fun initSyncManager() {
        // When logging is disabled, any sync scheduled earlier is cancelled rather than just left
        // unstarted.
        if (sessionManager.logEnabled()) {
            syncManager.initSync()
        } else {
            syncManager.cancelSync(this)
        }
    }

    // Clears the session after 30 minutes in background
    private fun activateLogoutTimer() {
        timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                // This runs on the Timer's own thread, not the main thread.
                sessionManager.clearSession()
            }
        }, 1800000L)
    }

    private fun deactivateLogoutTimer() {
        // Once cancelled, the Timer cannot be reused, which is why activateLogoutTimer creates a
        // fresh one.
        timer.cancel()
    }

    internal fun logout() {
        sessionManager.clearSession()
        // The session is cleared before the login screen starts, so its onResume check also fails
        // if this activity is resumed.
        val intent = Intent(this, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    private fun enableAccessSync() {
        if (!::syncHandler.isInitialized) syncHandler = Handler(mainLooper)

        // Removing any pending run first keeps only one self-rescheduling chain alive when this is
        // called twice, as in onCreate followed by onForeground.
        syncHandler.removeCallbacks(synchronizeAccessTask)
        syncHandler.post(synchronizeAccessTask)
    }

    private fun disableAccessSync() {
        // Because the task reposts itself only from run, removing the pending callback stops the
        // cycle until enableAccessSync posts it again.
        syncHandler.removeCallbacks(synchronizeAccessTask)
    }

    private fun addReceiver(){
        // Only broadcasts with this action reach scanReceiver.
        val filter = IntentFilter("com.scanner.broadcast")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The receiver-flags overload only exists from API 33; older versions use the
            // two-argument form. Exported, since the scanner service is another app.
            registerReceiver(scanReceiver, filter, RECEIVER_EXPORTED)
        } else {
            registerReceiver(scanReceiver, filter)
        }
    }

    private fun removeReceiver(){
        // This pairs with the registration in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(scanReceiver)
    }

}
