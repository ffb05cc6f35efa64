/*
 * Robolectric tests of the app shell: network callbacks switching the connection mode, the side
 * menu and its logout confirmation, the background logout timer, one-shot navigation from Compose,
 * and MainActivity's permission request. Background and foreground moves are fed to App by hand
 * through processMoves. The logout timer is reached by reflection on MainActivity's private timer
 * field and on java.util.Timer's internal queue.
 */
package com.example.controlacceso

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.example.controlacceso.presenter.activity.App
import com.example.controlacceso.presenter.activity.LoginActivity
import com.example.controlacceso.presenter.activity.MainActivity
import com.example.controlacceso.presenter.activity.Splash
import com.example.controlacceso.presenter.shared.goToActivity
import com.example.controlacceso.util.CAPreferences
import com.example.controlacceso.util.ConnectivityObserver
import java.util.Timer
import java.util.TimerTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShellTest : AppTest() {

    @Test
    fun connectionModeFollowsTheNetwork() {
        val observer = get<ConnectivityObserver>()
        observer.init()
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // init is expected to register exactly one network callback, and single() fails the test
        // if it registered none or several.
        val callback = shadowOf(manager).networkCallbacks.single()
        callback.onLost(manager.activeNetwork!!)
        assertEquals("OFFLINE", get<CAPreferences>().current.value.connection)
        callback.onAvailable(manager.activeNetwork!!)
        assertEquals("ONLINE", get<CAPreferences>().current.value.connection)
        observer.stop()
        // stop must unregister that callback, leaving the connectivity shadow with none.
        assertTrue(shadowOf(manager).networkCallbacks.isEmpty())
    }

    @Test
    fun menuNavigatesAndLogoutAsksFirst() {
        login()
        launch(MainActivity::class.java)
        openMenu("Espectáculos")
        waitForText("Viernes 21:00")
        openMenu("Configuración")
        compose.onNodeWithText("Etiqueta: PDA puerta 1").assertExists()

        openMenu("Cerrar sesión")
        // Cancelling the confirmation leaves the session in place. Only accepting logs out and
        // starts LoginActivity.
        compose.onNodeWithText("CANCELAR").performClick()
        assertTrue(session.isUserLoggedIn())
        openMenu("Cerrar sesión")
        compose.onNodeWithText("ACEPTAR").performClick()
        assertFalse(session.isUserLoggedIn())
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    /**
     * What ProcessLifecycleOwner hands App when the whole app goes to background or returns. Its
     * activity counters are static and outlive each Robolectric test, so the tests call App directly.
     */
    private fun processMoves(event: Lifecycle.Event) = (app as App).onStateChanged(ProcessLifecycleOwner.get(), event)

    private fun logoutTimer(activity: MainActivity) = activity.field("timer") as Timer

    /** Runs the logout timer's task at once, as if its 30 minutes had passed. */
    private fun elapseLogoutTimer(activity: MainActivity) {
        val timer = logoutTimer(activity)
        // Timer keeps its tasks in a private queue field, and getMin returns the task due soonest,
        // taken here to be the logout task. Running it on the test thread skips the real wait.
        val queue = Timer::class.java.getDeclaredField("queue").apply { isAccessible = true }.get(timer)
        val task = queue.javaClass.getDeclaredMethod("getMin").apply { isAccessible = true }.invoke(queue) as TimerTask
        task.run()
    }

    @Test
    fun thirtyMinutesInBackgroundLogOut() {
        login()
        val scenario = launch(MainActivity::class.java)
        // The activity is stopped before the process reports ON_STOP, in the order in which a real
        // move to the background arrives.
        scenario.moveToState(Lifecycle.State.CREATED)
        processMoves(Lifecycle.Event.ON_STOP)
        scenario.onActivity { elapseLogoutTimer(it) }
        assertFalse(session.isUserLoggedIn())
        // Earlier starts are cleared, so the assertion below sees only the activity started on the
        // return to the foreground.
        shadowOf(app).clearNextStartedActivities()
        processMoves(Lifecycle.Event.ON_START)
        scenario.moveToState(Lifecycle.State.RESUMED)
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun returningBeforeThirtyMinutesKeepsTheSession() {
        login()
        val scenario = launch(MainActivity::class.java)
        // Going to the background and straight back must cancel the timer before its task runs.
        processMoves(Lifecycle.Event.ON_STOP)
        processMoves(Lifecycle.Event.ON_START)
        scenario.onActivity { activity ->
            // A cancelled timer refuses new tasks.
            assertTrue(runCatching { logoutTimer(activity).schedule(object : TimerTask() { override fun run() {} }, 1) }.isFailure)
        }
        assertTrue(session.isUserLoggedIn())
    }

    @Test
    fun goToActivityStartsItOnceAcrossRecompositions() {
        // Bumping this state forces a second composition, and goToActivity must not start Splash
        // again when that composition runs.
        val turn = mutableIntStateOf(0)
        launch(LoginActivity::class.java).onActivity {
            it.setContent { Text("${turn.intValue}"); goToActivity(Intent(app, Splash::class.java)) }
        }
        compose.waitForIdle()
        turn.intValue++
        compose.waitForIdle()
        assertEquals(Splash::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        // A second queued start would show up here, so null proves the intent was sent once.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun mainAsksForThePermissions() {
        login()
        launch(MainActivity::class.java).onActivity { activity ->
            shadowOf(app.mainLooper).idle()
            // The looper is drained first so that a request made after launch is recorded. The
            // three permissions are compared as a set, so their order does not matter.
            val requested = shadowOf(activity).lastRequestedPermission
            assertEquals(
                setOf(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE),
                requested.requestedPermissions.toSet()
            )
        }
    }
}
