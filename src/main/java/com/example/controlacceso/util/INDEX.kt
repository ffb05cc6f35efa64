/*
 * Fixed positions of the access and logout entries in a menu.
 */
package com.example.controlacceso.util

object INDEX {
    const val ACCESS_MENU_INDEX = 0
    const val LOGOUT_MENU_INDEX = 3
}
