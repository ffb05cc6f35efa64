/*
 * Wraps content in a Material 3 light theme using the app's accent, error and light colors and a
 * reduced set of text styles.
 */
package com.example.controlacceso.presenter.style

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Only these seven styles are replaced; every other Typography style keeps the Material 3 default.
 */
private val typography = Typography(
    displayLarge = TextStyle(fontSize = 20.sp),
    displayMedium = TextStyle(fontSize = 16.sp),
    titleLarge = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.Bold),
    titleMedium = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Bold),
    titleSmall = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold),
    labelMedium = TextStyle(fontSize = 14.sp),
    labelSmall = TextStyle(fontSize = 12.sp)
)

@Composable
fun TacaTheme(content: @Composable () -> Unit) {
    // The accent is primary, so Material components such as buttons and progress indicators take
    // it by default, with light text on top.
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = Colors.Accent,
            onPrimary = Colors.TEXT_COLOR_LIGHT,
            error = Colors.Error,
            background = Colors.TEXT_COLOR_LIGHT,
            surface = Colors.TEXT_COLOR_LIGHT
        ),
        typography = typography,
        content = content
    )
}
