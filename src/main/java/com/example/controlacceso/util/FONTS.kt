/*
 * Asset-relative paths of three Roboto font files, kept as constants.
 */
package com.example.controlacceso.util

object FONTS {
    const val ROBOTO_BOLD = "font/roboto_bold.ttf"
    const val ROBOTO_LIGHT = "font/roboto_light.ttf"
    const val ROBOTO_CONDENSED = "font/roboto_condensed_regular.ttf"
}
