/*
 * Downloads the update package from the download server into the app's external files folder. It
 * reports only whether the download and the copy both finished.
 */
package com.example.controlacceso.presenter.usecase

import android.content.Context
import com.example.controlacceso.remote.service.AccessService
import com.example.controlacceso.util.ApiCallState
import com.example.controlacceso.util.SessionManager
import com.example.controlacceso.util.URL
import com.example.controlacceso.util.apiCall
import com.example.controlacceso.util.bearer
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Descarga el apk de la nueva versión a la carpeta externa de la aplicación, bajo [URL.APK_NAME].
 */
class DownloadApkCase(private val service: AccessService, private val sessionManager: SessionManager) {
    /**
     * The result is true only when apiCall returns Success. An HTTP error gives false, and so does
     * an IOException, including one thrown while writing the file.
     */
    suspend operator fun invoke(ctx: Context, token: String, deviceId: String): Boolean = apiCall {
        val url = String.format(URL.COMPLETE_DOWNLOAD_URL, sessionManager.makeUrlDownLoad(), URL.APK_LOCATION)
        // The service method is @Streaming, so the body is read as it arrives and is not buffered
        // whole in memory first.
        val body = service.downloadApk(url, bearer(token), deviceId)
        // The copy is blocking IO, so it moves to the IO dispatcher. Both streams are closed by
        // use even if the copy throws, and an existing file with that name is overwritten.
        withContext(Dispatchers.IO) {
            body.byteStream().use { input ->
                File(ctx.applicationContext.getExternalFilesDir(null), URL.APK_NAME).outputStream()
                    .use { input.copyTo(it) }
            }
        }
    } is ApiCallState.Success
}
