/*
 * Confirmation dialog for logging out that reports the user's choice through one callback.
 */
package com.example.controlacceso.presenter.shared

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.example.controlacceso.presenter.style.Colors

/**
 * Pide confirmación para cerrar la sesión; [onAction] recibe si se confirmó.
 */
@Composable
fun LogoutDialog(onAction: (Boolean) -> Unit) {
    // Tapping outside or pressing Back counts as a refusal, the same as CANCELAR. The dialog stays
    // visible until the caller stops composing it, so the caller must close it on both true and
    // false.
    AlertDialog(
        onDismissRequest = { onAction(false) },
        confirmButton = { TextButton(onClick = { onAction(true) }) { Text("ACEPTAR") } },
        dismissButton = { TextButton(onClick = { onAction(false) }) { Text("CANCELAR") } },
        title = { Text("Cerrar sesión") },
        text = { Text("¿Desea cerrar la sesión?") },
        containerColor = Colors.ALERT_DIALOG_BACKGROUND
    )
}
