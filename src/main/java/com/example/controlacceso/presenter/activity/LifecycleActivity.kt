package com.example.controlacceso.presenter.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Actividad que se registra en [App] y recibe los pasos de la aplicación a primer y segundo plano
 * como [onForeground] y [onBackground].
 */
abstract class LifecycleActivity : AppCompatActivity(), AppStateConsumer {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppStateProducer).registerConsumer(this)
    }

    override fun onDestroy() {
        (application as AppStateProducer).unregisterConsumer(this)
        super.onDestroy()
    }

    override fun consumerId(): String = javaClass.name

    override fun movedToForeground() = onForeground()

    override fun movedToBackground() = onBackground()

    abstract fun onForeground()

    abstract fun onBackground()
}
