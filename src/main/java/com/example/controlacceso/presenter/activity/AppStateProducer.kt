package com.example.controlacceso.presenter.activity

/**
 * Avisa a sus consumidores cuando la aplicación pasa a primer o segundo plano.
 */
interface AppStateProducer {
    fun registerConsumer(consumer: AppStateConsumer)
    fun unregisterConsumer(consumer: AppStateConsumer)
}
