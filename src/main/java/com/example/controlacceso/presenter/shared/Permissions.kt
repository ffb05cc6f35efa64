package com.example.controlacceso.presenter.shared

import android.Manifest
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

/**
 * Permisos que la aplicación comprueba: cámara, estado del teléfono y almacenamiento.
 */
val APP_PERMISSIONS = arrayOf(
    Manifest.permission.CAMERA,
    Manifest.permission.READ_PHONE_STATE,
    Manifest.permission.READ_EXTERNAL_STORAGE
)

/**
 * Pide los permisos mientras no haya respuesta; la respuesta marca [granted] y no se piden de nuevo.
 */
fun checkPermissionState(
    permissions: ManagedActivityResultLauncher<Array<String>, Map<String, @JvmSuppressWildcards Boolean>>,
    granted: MutableState<Boolean>
) {
    if (!granted.value) {
        permissions.launch(APP_PERMISSIONS)
    }
}
