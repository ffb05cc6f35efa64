/*
 * Starts Koin dependency injection with the remote, app, cases and local modules when the process
 * is created. It also forwards process-wide start and stop events to consumers registered through
 * AppStateProducer.
 */
package com.example.controlacceso.presenter.activity

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import com.example.controlacceso.dependency_injection.casesModule
import com.example.controlacceso.dependency_injection.appModule
import com.example.controlacceso.dependency_injection.remoteModule
import com.example.controlacceso.local.db.localModule

class App : MultiDexApplication(), LifecycleEventObserver, AppStateProducer {

    /**
     * Keyed by consumerId, so registering a second consumer with the same id replaces the first,
     * and unregistering removes whatever consumer holds that id.
     */
    private val consumers = mutableMapOf<String, AppStateConsumer>()

    override fun onCreate() {
        super.onCreate()
        // ProcessLifecycleOwner sends ON_START when the first activity starts and ON_STOP, after a
        // short delay, when the last one stops; other events fall through both checks.
        observeLifecycle()
        startKoin {
            androidContext(this@App)
            modules(
                remoteModule(),
                appModule,
                casesModule,
                localModule
            )
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_START) {
            consumers.forEach { it.value.movedToForeground() }
        }

        if (event == Lifecycle.Event.ON_STOP) {
            consumers.forEach { it.value.movedToBackground() }
        }
    }

    override fun registerConsumer(consumer: AppStateConsumer) {
        consumers[consumer.consumerId()] = consumer
    }

    override fun unregisterConsumer(consumer: AppStateConsumer) {
        consumers.remove(consumer.consumerId())
    }

    private fun observeLifecycle() =
        ProcessLifecycleOwner.get().lifecycle.addObserver(this@App)
}
