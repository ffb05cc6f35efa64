/*
 * Runs the login screen's sign-in sequence: app authentication, user login, configuration
 * download, then a parallel sync of enablements and accesses, with progress reported as State
 * values on a shared flow. Each step launches its own coroutine in viewModelScope and starts the
 * next step only on success. Any failure goes to handleError, which either emits a message or, for
 * a version error, downloads an update APK. The APK's package and signers are compared with the
 * installed app, and an installer intent is emitted only when they match. States sent while
 * nothing collects stateFlow are lost, so the screen should collect before calling authenticate.
 */
package com.example.controlacceso.presenter.login

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.Uri
import android.os.Build
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.controlacceso.R
import com.example.controlacceso.local.db.Access
import com.example.controlacceso.presenter.usecase.AuthenticateAppCase
import com.example.controlacceso.presenter.usecase.ConfigurationsCase
import com.example.controlacceso.presenter.usecase.DownloadApkCase
import com.example.controlacceso.presenter.usecase.GetAccessCase
import com.example.controlacceso.presenter.usecase.LoginCase
import com.example.controlacceso.presenter.usecase.LogsCase
import com.example.controlacceso.presenter.usecase.SyncEnablementsCase
import com.example.controlacceso.remote.response.ConnectionMode
import com.example.controlacceso.remote.response.HabilitacionControlResponse
import com.example.controlacceso.remote.response.OperacionControlAcceso
import com.example.controlacceso.remote.response.TipoDeError
import com.example.controlacceso.util.ApiCallError
import com.example.controlacceso.util.ApiCallState
import com.example.controlacceso.util.CAPreferences
import com.example.controlacceso.util.SessionManager
import com.example.controlacceso.util.URL
import com.example.controlacceso.util.onError
import com.example.controlacceso.util.onSuccess
import java.io.File
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class LoginViewModel(
    internal val sessionManager: SessionManager,
    internal val preferences: CAPreferences,
    internal val appAuthCase: AuthenticateAppCase,
    private val loginCase: LoginCase,
    private val downloadCase: DownloadApkCase,
    private val configsCase: ConfigurationsCase,
    private val accessCase: GetAccessCase,
    internal val logsCase: LogsCase,
    private val enablementCase: SyncEnablementsCase
) : ViewModel() {

    /**
     * Outcomes the screen reacts to: Message carries a string resource id, and UpdateRequired
     * carries an installer intent that is ready to start.
     */
    sealed interface State {
        data object Authenticated : State
        data object Loading : State
        data class Message(@StringRes val msg: Int) : State
        data class UpdateRequired(val intent: Intent) : State
    }

    /**
     * With no replay and no buffer, a value emitted while there is no collector is dropped, and
     * with collectors send suspends until each one has taken it.
     */
    private val state = MutableSharedFlow<State>()

    fun stateFlow(): SharedFlow<State> = state.asSharedFlow()

    internal suspend fun send(value: State) {
        state.emit(value)
    }

    /**
     * Entry point of the chain. Loading is sent first, then an app token is requested, and only a
     * successful token is passed on to user login.
     */
    fun authenticate(user: String, pass: String, ctx: Context) {
        viewModelScope.launch {
            send(State.Loading)
            appAuthCase().onError {
                handleError(ctx, it)
            }.onSuccess { token ->
                authenticateUser(ctx, token, user, pass)
            }
        }
    }

    //authenticate user
    internal fun authenticateUser(ctx: Context, token: String, user: String, pass: String) {
        // This starts a new coroutine, so the caller's coroutine does not wait for it. On success
        // the next step uses the user token now held by sessionManager, not the app token passed
        // in here.
        viewModelScope.launch {
            loginCase(token, user, pass).onError {
                handleError(ctx, it)
            }.onSuccess {
                getConfigurations(ctx, sessionManager.getUserToken())
            }
        }
    }

    internal fun getConfigurations(ctx: Context, token: String) {
        viewModelScope.launch {
            // The configuration request is keyed by the user token and the device id, and success
            // moves on to the initial sync.
            configsCase(token, sessionManager.deviceId).onError {
                handleError(ctx, it)
            }.onSuccess {
                syncFromServer()
            }
        }
    }

    internal fun syncFromServer() {
        viewModelScope.launch {
            // Both requests are already running when awaitAll is reached. Authenticated is still
            // sent when either returned an error state, because their onError handlers only emit a
            // message, and that message comes before Authenticated.
            awaitAll(getEnablements(), getAccesses())
            send(State.Authenticated)
        }
    }

    /**
     * The result is only awaited and is not read. A failure is shown as the same enablements
     * message that handleError uses.
     */
    private fun getEnablements(): Deferred<ApiCallState<List<HabilitacionControlResponse>>> = viewModelScope.async {
        enablementCase().onError {
            send(State.Message(R.string.no_habilitaciones))
        }
    }

    private fun getAccesses(): Deferred<ApiCallState<List<Access>>> = viewModelScope.async {
        accessCase(
            sessionManager.getUserToken(),
            sessionManager.userName,
            sessionManager.deviceId,
            sessionManager.version
        ).onError {
            // The failure is logged as a system error of the initial access sync before the
            // message is shown.
            logsCase.logError(
                it.message,
                TipoDeError.ERROR_DE_SISTEMA,
                OperacionControlAcceso.ACCESO_SINC_INICIAL
            )
            send(State.Message(R.string.empty_access_qualification_error_msj))
        }.onSuccess {
            // On success the number of accesses received is stored and the connection mode is set
            // to online.
            sessionManager.saveAccessQuantity(it.size)
            sessionManager.setConnectionMode(ConnectionMode.ONLINE)
        }
    }

    private fun downloadApk(ctx: Context) {
        viewModelScope.launch {
            val deviceId = sessionManager.deviceId
            val token = sessionManager.getUserToken()
            // Before Android 13, without the storage permission, no download is attempted and only
            // a message is sent; from 13 on it is never granted, and the app's own folder needs none.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(
                    ctx,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return@launch send(State.Message(R.string.permission_needed))
            }
            // A false result from the download is reported as a server error, like a signature
            // mismatch.
            if (downloadCase(ctx, token, deviceId)) {
                // The downloaded file is offered for install only if it passes the package and
                // signer check against the running app.
                if (isSignedLikeInstalledApp(ctx)) {
                    send(State.UpdateRequired(buildInstallerIntent(ctx)))
                } else {
                    send(State.Message(R.string.server_error))
                }
            } else {
                send(State.Message(R.string.server_error))
            }
        }
    }

    /**
     * Reads the APK from the app's external files directory, the same path buildInstallerIntent
     * uses. It returns false on any missing package info, missing signer array or
     * NameNotFoundException.
     */
    private fun isSignedLikeInstalledApp(ctx: Context): Boolean {
        val appContext = ctx.applicationContext
        val pm = appContext.packageManager
        val apkPath = File("${appContext.getExternalFilesDir(null)}/${URL.APK_NAME}").absolutePath
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNING_CERTIFICATES)
                    ?: return false
                if (archive.packageName != appContext.packageName) return false
                val archiveInfo = archive.signingInfo ?: return false
                val installedInfo = pm.getPackageInfo(
                    appContext.packageName,
                    PackageManager.GET_SIGNING_CERTIFICATES
                ).signingInfo ?: return false
                // With a single signer, the certificate history is used, which includes earlier
                // rotated certificates. For example, if the installed app is signed by A and the
                // archive's history is [A, B], the check passes.
                val archiveSigners: Array<Signature> = (if (archiveInfo.hasMultipleSigners()) {
                    archiveInfo.apkContentsSigners
                } else {
                    archiveInfo.signingCertificateHistory
                }) ?: return false
                val installedSigners: Array<Signature> = installedInfo.apkContentsSigners ?: return false
                // Every installed signer must appear among the archive's signers. An empty
                // installed list is rejected because containsAll on an empty set would be true.
                installedSigners.isNotEmpty() && archiveSigners.toSet().containsAll(installedSigners.toSet())
            } else {
                @Suppress("DEPRECATION")
                val archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES)
                    ?: return false
                if (archive.packageName != appContext.packageName) return false
                @Suppress("DEPRECATION")
                val installed = pm.getPackageInfo(appContext.packageName, PackageManager.GET_SIGNATURES)
                @Suppress("DEPRECATION")
                val archiveSigners = archive.signatures ?: return false
                @Suppress("DEPRECATION")
                val installedSigners = installed.signatures ?: return false
                // Before Android P the signer sets must be exactly equal, so an archive signed by
                // {A, B} fails against an installed {A}.
                installedSigners.isNotEmpty() && archiveSigners.toSet() == installedSigners.toSet()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    private fun buildInstallerIntent(ctx: Context) =
        Intent(Intent.ACTION_VIEW).apply {
            val apkUri: Uri
            val appContext = ctx.applicationContext
            // file:// URIs are rejected from Android N on, so a FileProvider URI is used there
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                apkUri =
                    Uri.fromFile(
                        File(
                            "${appContext.getExternalFilesDir(null)}/${URL.APK_NAME}"
                        )
                    )
            } else {
                // getUriForFile throws IllegalArgumentException unless a provider under this
                // authority has a path covering the external files directory.
                apkUri = FileProvider.getUriForFile(
                    appContext,
                    appContext.packageName + ".fileprovider",
                    File(
                        "${appContext.getExternalFilesDir(null)}/${URL.APK_NAME}"
                    )
                )
            }
            setDataAndType(
                apkUri,
                "application/vnd.android.package-archive"
            )
            // Assigning flags replaces any earlier value, so the read grant is added afterwards.
            // NEW_TASK lets the intent be started from a non-activity context.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

    /**
     * Maps an error type to a reaction. VERSION starts the update download in its own coroutine
     * and sends nothing itself; any other unlisted type becomes a generic server error message.
     */
    internal suspend fun handleError(ctx: Context, error: ApiCallError) {
        when (error.type) {
            ApiCallState.ErrorType.VERSION -> downloadApk(ctx)
            ApiCallState.ErrorType.AUTHORIZATION -> send(State.Message(R.string.no_autorizado))
            ApiCallState.ErrorType.ENABLEMENTS -> send(State.Message(R.string.no_habilitaciones))
            else -> send(State.Message(R.string.server_error))
        }
    }
}
