/*
 * Corner radius value, as a float, for Material dialogs.
 */
package com.example.controlacceso.util

object MATERIAL_DIALOG {
    const val CORNER_RADIUS = 6.0f
}
