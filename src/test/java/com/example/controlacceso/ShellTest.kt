package com.example.controlacceso

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import com.example.controlacceso.presenter.activity.LoginActivity
import com.example.controlacceso.presenter.activity.MainActivity
import com.example.controlacceso.util.CAPreferences
import com.example.controlacceso.util.ConnectivityObserver
import java.time.Duration
import java.util.Timer
import java.util.TimerTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShellTest : AppTest() {

    private fun openMenu(option: String) {
        compose.onNodeWithContentDescription("Menú").performClick()
        compose.onNodeWithText(option).performClick()
    }

    @Test
    fun connectionModeFollowsTheNetwork() {
        val observer = get<ConnectivityObserver>()
        observer.init()
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val callback = shadowOf(manager).networkCallbacks.single()
        callback.onLost(manager.activeNetwork!!)
        assertEquals("OFFLINE", get<CAPreferences>().current.value.connection)
        callback.onAvailable(manager.activeNetwork!!)
        assertEquals("ONLINE", get<CAPreferences>().current.value.connection)
        observer.stop()
        assertTrue(shadowOf(manager).networkCallbacks.isEmpty())
    }

    @Test
    fun menuNavigatesAndLogoutAsksFirst() {
        login()
        ActivityScenario.launch(MainActivity::class.java)
        openMenu("Espectáculos")
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Viernes 21:00")).fetchSemanticsNodes().isNotEmpty() }
        openMenu("Configuración")
        compose.onNodeWithText("Etiqueta: PDA puerta 1").assertExists()

        openMenu("Cerrar sesión")
        compose.onNodeWithText("CANCELAR").performClick()
        assertTrue(session.isUserLogedIn())
        openMenu("Cerrar sesión")
        compose.onNodeWithText("ACEPTAR").performClick()
        assertFalse(session.isUserLogedIn())
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    /** Runs the logout timer's task at once, as if its 30 minutes had passed. */
    private fun elapseLogoutTimer(activity: MainActivity) {
        val timer = MainActivity::class.java.getDeclaredField("timer").apply { isAccessible = true }.get(activity) as Timer
        val queue = Timer::class.java.getDeclaredField("queue").apply { isAccessible = true }.get(timer)
        val task = queue.javaClass.getDeclaredMethod("getMin").apply { isAccessible = true }.invoke(queue) as TimerTask
        task.run()
    }

    @Test
    fun thirtyMinutesInBackgroundLogOut() {
        login()
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        scenario.moveToState(Lifecycle.State.CREATED)
        shadowOf(app.mainLooper).idleFor(Duration.ofSeconds(1))
        scenario.onActivity { elapseLogoutTimer(it) }
        assertFalse(session.isUserLogedIn())
        shadowOf(app).clearNextStartedActivities()
        scenario.moveToState(Lifecycle.State.RESUMED)
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun returningBeforeThirtyMinutesKeepsTheSession() {
        login()
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        scenario.moveToState(Lifecycle.State.CREATED)
        shadowOf(app.mainLooper).idleFor(Duration.ofSeconds(1))
        scenario.moveToState(Lifecycle.State.RESUMED)
        shadowOf(app.mainLooper).idleFor(Duration.ofSeconds(1))
        scenario.onActivity { activity ->
            val timer = MainActivity::class.java.getDeclaredField("timer").apply { isAccessible = true }.get(activity) as Timer
            // A cancelled timer refuses new tasks.
            assertTrue(runCatching { timer.schedule(object : TimerTask() { override fun run() {} }, 1) }.isFailure)
        }
        assertTrue(session.isUserLogedIn())
    }

    @Test
    fun mainAsksForThePermissions() {
        login()
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity ->
            shadowOf(app.mainLooper).idle()
            val requested = shadowOf(activity).lastRequestedPermission
            assertEquals(
                setOf(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE),
                requested.requestedPermissions.toSet()
            )
        }
    }
}
