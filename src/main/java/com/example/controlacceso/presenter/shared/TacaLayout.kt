/*
 * Shared screen frame: a Scaffold with the given top bar whose content receives two callbacks, one
 * to show an error banner and one to toggle a centered spinner. Both flags are local Compose state
 * owned here. Each screen using this layout therefore gets its own error and loading flags, and
 * both reset when the layout leaves composition.
 */
package com.example.controlacceso.presenter.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.example.controlacceso.presenter.style.Colors
import com.example.controlacceso.presenter.style.Dimens

/**
 * Estructura común de las pantallas: barra superior y contenido, que recibe cómo mostrar un
 * mensaje de error y el estado de carga.
 */
@Composable
fun TacaLayout(
    topBar: @Composable () -> Unit,
    content: @Composable (onError: (String) -> Unit, onLoading: (Boolean) -> Unit) -> Unit
) {
    var error by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(false) }

    Scaffold(topBar = topBar) { padding ->
        Box(modifier = Modifier.padding(padding).fillMaxSize()) {
            // Reporting an error also ends loading, and starting a load clears the previous error.
            // Stopping a load leaves any error in place.
            content(
                { message -> error = message; loading = false },
                { isLoading -> loading = isLoading; if (isLoading) error = null }
            )
            if (loading) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            }
            // The banner is drawn after the content and spinner, so it sits on top along the
            // bottom edge. Only a new load clears it.
            error?.let {
                Text(
                    text = it,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .background(Colors.Error)
                        .padding(Dimens.PADDING_MEDIUM),
                    color = Colors.TEXT_COLOR_LIGHT,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
    }
}
