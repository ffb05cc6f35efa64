package com.example.controlacceso.presenter.style

import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Object containing color constants for app's UI elements.
 */
object Colors {
    // General colors
    val Placeholder = Color(0xFFC0C0C0) // Placeholder color
    /**
     * Dividers follow Placeholder, so changing Placeholder also changes them.
     */
    val Divider = Placeholder
    val Accent = Color(0xFF006CD8) // Accent
    val Error = Color(0xFFC0392B) // Error color

    // Connection status colors
    val CONNECTION_ONLINE = Color(0xFF27AE60) // Green
    val CONNECTION_OFFLINE = Color(0xFF737070) // Grey
    val CONNECTION_ERROR = Color(0xFFFFAF00)

    // NFC Status colors
    val READ_STATUS_NONE = Color(0xFFDDDDDD)
    /**
     * Success and error reuse the connection-online and general error colors, so changing either
     * of those also recolors the read status.
     */
    val READ_STATUS_SUCCESS = CONNECTION_ONLINE
    val READ_STATUS_ERROR = Error

    val ACCESS_INFO_BACKGROUND = Color(0xFFCBE1F7)

    // Text colors
    val TEXT_COLOR_DARK = Color.Black
    val TEXT_COLOR_LIGHT = Color.White
    val TEXT_COLOR_DISABLED = Color.Gray

    // Tab-related color
    val TAB_BACKGROUND_COLOR = Color.White

    // Icon colors
    val ICON_TINT = Color.White

    // Additional UI colors
    val ALERT_DIALOG_BACKGROUND = Color.White

    /**
     * Defines custom colors for input text fields.
     *
     * @return TextFieldColors instance with the custom configuration.
     */
    @Composable
    fun inputTextColors(): TextFieldColors {
        // Parameters not passed here, such as the disabled and error states, keep the Material3
        // defaults.
        return TextFieldDefaults.colors(
            focusedTextColor = TEXT_COLOR_DARK,
            focusedIndicatorColor = Color.Black,
            focusedPlaceholderColor = Placeholder,
            focusedContainerColor = TEXT_COLOR_LIGHT,
            unfocusedContainerColor = Color.White,
            unfocusedIndicatorColor = Placeholder,
            unfocusedPlaceholderColor = Placeholder
        )
    }
}
