/*
 * Text that shrinks its font until the laid-out text no longer overflows.
 */
package com.example.controlacceso.presenter.shared

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign

/**
 * Texto que achica su letra hasta entrar en su lugar, sin pasar de [maxLines] líneas.
 */
@Composable
fun SizeableText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = LocalTextStyle.current,
    color: Color = Color.Unspecified,
    textAlign: TextAlign? = null,
    maxLines: Int = 1
) {
    // The state is keyed on text and style, so a new text or style starts again from full size
    // instead of keeping a size shrunk for the old text.
    var textStyle by remember(text, style) { mutableStateOf(style) }
    Text(
        text = text,
        modifier = modifier,
        style = textStyle,
        color = color,
        textAlign = textAlign,
        maxLines = maxLines,
        softWrap = maxLines > 1,
        onTextLayout = { result ->
            if (result.hasVisualOverflow && textStyle.fontSize.isSp && textStyle.fontSize.value > 1f) {
                // Each overflowing layout cuts the size by 10% and recomposes, e.g. 20sp, 18sp,
                // 16.2sp, until the text fits or the size reaches 1sp or less. Sizes not in sp are
                // never shrunk.
                textStyle = textStyle.copy(fontSize = textStyle.fontSize * 0.9f)
            }
        }
    )
}
