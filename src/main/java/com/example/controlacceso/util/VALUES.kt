/*
 * Shared default numbers, display texts, and a regex matching any character other than a letter,
 * digit or underscore.
 */
package com.example.controlacceso.util

object VALUES {
    const val DEFAULT_DELAY_SYNCHRONIZATION: Int = 30
    const val NO_NUMBER_TEXT: String = "-"
    const val DEFAULT_INT_VALUE: Int = 0
    const val LONG_DEFAULT_VALUE: Long = 0
    /**
     * Seconds to milliseconds: 30 seconds become 30000.
     */
    const val SECOND_TO_MILLISECONDS_MULTIPLIER: Int = 1000
    const val ALPHA_VALUE_BOX: Int = 255
    const val ALPHA_VALUE_SEAT: Int = 70
    const val CLEAR_CHARACTERS_PATTERNS: String = "[^A-Za-z_0-9]"
}
