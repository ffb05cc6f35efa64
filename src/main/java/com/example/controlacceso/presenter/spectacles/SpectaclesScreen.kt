/*
 * Lists each show and function with its count of entries. The list comes from a
 * SpectaclesViewModel flow, collected only while the screen's lifecycle is at least started. Each
 * row shows the show and function names on the left and the count with a plural label on the
 * right, followed by a divider.
 */
package com.example.controlacceso.presenter.spectacles

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.controlacceso.R
import com.example.controlacceso.local.dtos.SpectacleDTO
import com.example.controlacceso.presenter.style.Colors
import com.example.controlacceso.presenter.style.Dimens
import org.koin.androidx.compose.koinViewModel

@Composable
fun SpectaclesScreen(viewModel: SpectaclesViewModel = koinViewModel()) {
    // initialValue keeps the list empty until the first emission, so the screen shows no rows at
    // first rather than waiting.
    val spectacles by viewModel.spectacles.collectAsStateWithLifecycle(initialValue = emptyList())
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        // Items have no key, so rows are tracked by position.
        items(spectacles) { spectacle ->
            SpectacleRow(spectacle)
            HorizontalDivider(color = Colors.Divider)
        }
    }
}

@Composable
fun SpectacleRow(spectacle: SpectacleDTO) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(Dimens.PADDING_MEDIUM),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The two weights split the row width between names and count; for example, weights 3 and
        // 1 give three quarters to the names.
        Column(modifier = Modifier.weight(Dimens.SPECTACLES_LEFT_COLUMN_WEIGHT)) {
            // The grouped query can return null names, and these show as empty text.
            Text(spectacle.espectaculo.orEmpty(), style = MaterialTheme.typography.titleMedium)
            Text(
                spectacle.funcion.orEmpty(),
                style = MaterialTheme.typography.displayMedium.copy(fontSize = Dimens.SPECTACLES_FUNCTION_FONT_SIZE)
            )
        }
        Column(
            modifier = Modifier.weight(Dimens.SPECTACLES_RIGHT_COLUMN_WEIGHT),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                "${spectacle.entradas}",
                style = MaterialTheme.typography.titleLarge.copy(fontSize = Dimens.SPECTACLES_BURNT_ENTRIES_FONT_SIZE)
            )
            // The plural form follows entradas, so 0 and 1 may pick different strings depending on
            // the locale's plural rules.
            Text(
                pluralStringResource(R.plurals.entries_count, spectacle.entradas),
                style = MaterialTheme.typography.labelSmall.copy(fontSize = Dimens.SPECTACLES_BURNT_ENTRIES_LABEL_FONT_SIZE)
            )
        }
    }
}
