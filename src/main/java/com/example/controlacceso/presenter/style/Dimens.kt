package com.example.controlacceso.presenter.style

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object Dimens {
    // General spacing between UI elements
    val PADDING_LARGE = 30.dp // Large padding
    val PADDING_MEDIUM = 15.dp // Medium padding
    val PADDING_SMALL = 8.dp // Small padding
    val PADDING_SMALLER = 4.dp // Smaller padding

    // App-specific non-text dimensions
    val APPBAR_LOGO_HEIGHT = 25.dp // AppBar logo height
    val APPBAR_STATUS_HEIGHT = 25.dp // AppBar status icon height

    val ENTRIES_COUNTER_QUANTITY_SIZE = 50.sp // Counter quantity text size
    val ENTRIES_COUNTER_LABEL_SIZE = 17.sp // Counter label text size

    // Sizes for counter quantities and labels
    val ACCESS_COUNTER_COLUMN_QUANTITY_SIZE = 60.sp // Access counter column quantity size
    val ACCESS_COUNTER_COLUMN_LABEL_SIZE = 20.sp  // Access counter column label size

    // Error messages and titles
    val ERROR_TITLE_SIZE = 25.sp // Error title size
    val ERROR_DESCRIPTION_SIZE = 22.sp // Error description size

    // Manual entry
    val MANUAL_ENTRY_TEXT_SIZE = 20.sp // Manual entry input size

    // Dialogs titles and texts
    val DIALOG_TITLE_SIZE = 21.sp // Dialog title size
    val USER_INFO_TEXT_SIZE = 20.sp // User information texts size

    // Spectacles
    const val SPECTACLES_LEFT_COLUMN_WEIGHT = 3f
    const val SPECTACLES_RIGHT_COLUMN_WEIGHT = 1f
    val SPECTACLES_FUNCTION_FONT_SIZE = 20.sp
    val SPECTACLES_BURNT_ENTRIES_FONT_SIZE = 35.sp
    val SPECTACLES_BURNT_ENTRIES_LABEL_FONT_SIZE = 10.sp
}
