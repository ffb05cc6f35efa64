/*
 * Shows the stored configuration and lets the user change the server address. The screen reads a
 * ConfigDTO flow from ConfigViewModel and keeps the address being typed in local Compose state. It
 * passes that address to the view model only when GUARDAR is pressed. Every other value appears
 * read-only as a "label: value" line.
 */
package com.example.controlacceso.presenter.config

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.example.controlacceso.presenter.style.Colors
import com.example.controlacceso.presenter.style.Dimens
import com.example.controlacceso.util.toDateFormat
import org.koin.androidx.compose.koinViewModel

const val CONFIG_ROUTE = "config"

fun NavGraphBuilder.configScreen() {
    composable(CONFIG_ROUTE) { ConfigScreen() }
}

@Composable
fun ConfigScreen(viewModel: ConfigViewModel = koinViewModel()) {
    val config by viewModel.configuration.collectAsStateWithLifecycle()
    // remember has no key, so the field takes the address from the first composition. Later config
    // emissions do not overwrite it, which keeps the user's edits.
    var address by remember { mutableStateOf(config.serverAddress) }

    Column(modifier = Modifier.fillMaxSize().padding(Dimens.PADDING_LARGE)) {
        Text("Servidor", style = MaterialTheme.typography.titleMedium)
        TextField(
            value = address,
            onValueChange = { address = it },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            colors = Colors.inputTextColors()
        )
        // The view model trims before saving, so "  myhost " is stored as "myhost".
        Button(
            onClick = { viewModel.setServerAddress(address) },
            modifier = Modifier.fillMaxWidth().padding(vertical = Dimens.PADDING_SMALL),
            shape = RectangleShape
        ) { Text("GUARDAR") }
        // Each pair renders as "label: value". A lastSyncTime of 0 or less shows "-" instead of a
        // date, and the two booleans show as Sí or No.
        listOf(
            "Usuario" to config.user,
            "Dispositivo" to config.deviceId,
            "Etiqueta" to config.deviceLabel,
            "Conexión" to config.connection,
            "Sincronización de accesos (s)" to "${config.accessDelay}",
            "Sincronización de logs (s)" to "${config.logsDelay}",
            "Última sincronización" to if (config.lastSyncTime > 0) config.lastSyncTime.toDateFormat("dd/MM/yyyy HH:mm") else "-",
            "Usa cámara" to if (config.useCamera) "Sí" else "No",
            "Permite reingreso" to if (config.allowReentry) "Sí" else "No"
        ).forEach { (label, value) ->
            Text("$label: $value", modifier = Modifier.padding(top = Dimens.PADDING_SMALLER), style = MaterialTheme.typography.labelMedium)
        }
    }
}
