/*
 * Draws the textLeft tab label with small padding, using the dark colour when entry is allowed and
 * the disabled colour otherwise.
 */
package com.example.controlacceso.presenter.home

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.example.controlacceso.R
import com.example.controlacceso.presenter.shared.SizeableText
import com.example.controlacceso.presenter.style.Colors
import com.example.controlacceso.presenter.style.Dimens

@Composable
internal fun ModeSelectionTabText(
    allowsEntry: Boolean
) {
    // The text never changes; only the colour follows allowsEntry, so the tab stays visible when
    // entry is disabled.
    SizeableText(
        text = stringResource(R.string.textLeft),
        style = MaterialTheme.typography.titleMedium,
        modifier = Modifier.padding(Dimens.PADDING_SMALL),
        color = if (allowsEntry) Colors.TEXT_COLOR_DARK else Colors.TEXT_COLOR_DISABLED
    )
}
