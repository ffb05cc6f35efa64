/*
 * Receiver of the app's foreground and background changes, identified by consumerId.
 */
package com.example.controlacceso.presenter.activity

interface AppStateConsumer {
    fun consumerId(): String
    fun movedToForeground()
    fun movedToBackground()
}
