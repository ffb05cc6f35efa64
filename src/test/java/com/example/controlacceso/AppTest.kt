package com.example.controlacceso

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.controlacceso.local.db.AccessDao
import com.example.controlacceso.presenter.activity.MainActivity
import com.example.controlacceso.presenter.usecase.AuthenticateAppCase
import com.example.controlacceso.presenter.usecase.ConfigurationsCase
import com.example.controlacceso.presenter.usecase.GetAccessCase
import com.example.controlacceso.presenter.usecase.LoginCase
import com.example.controlacceso.presenter.usecase.SyncEnablementsCase
import com.example.controlacceso.util.ApiCallState
import com.example.controlacceso.util.CAPreferences
import com.example.controlacceso.util.SessionManager
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

/**
 * Base of the app's tests: the stub server on a free port, the server-address setting pointed at it,
 * the startup provider that the host would start, and a fresh Koin for each test.
 */
abstract class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    protected val server = StubServer(File("stubs/data.json"))
    protected val app: Application get() = ApplicationProvider.getApplicationContext()
    protected val session get() = get<SessionManager>()
    protected val accessDao get() = get<AccessDao>()

    protected inline fun <reified T : Any> get(): T = GlobalContext.get().get()

    private val scenarios = mutableListOf<ActivityScenario<*>>()

    /** Launches [activity]; it is closed after the test, so its recomposer does not outlive it. */
    protected fun <A : Activity> launch(activity: Class<A>): ActivityScenario<A> =
        ActivityScenario.launch(activity).also { scenarios += it }

    @Before
    fun startServer() {
        val port = server.start()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "pda-1")
        get<CAPreferences>().setTickantelIp("127.0.0.1:$port")
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.example.controlacceso.androidx-startup")
    }

    @After
    fun stopAll() {
        scenarios.forEach { it.close() }
        server.stop()
        stopKoin()
    }

    /** The login chain's use cases, as LoginViewModel runs them, so the accesses are stored. */
    protected fun login(user: String = "portero") = runBlocking {
        val appToken = (get<AuthenticateAppCase>()() as ApiCallState.Success).data
        get<LoginCase>()(appToken, user, "clave123")
        get<ConfigurationsCase>()(session.getUserToken(), session.deviceId)
        get<SyncEnablementsCase>()()
        get<GetAccessCase>()(session.getUserToken(), user, session.deviceId, session.version)
    }

    /**
     * Runs the main looper until [condition] holds, while the server and the database work on their
     * threads. A condition on the screen asks Compose itself, which then recomposes first.
     */
    protected fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** A private field of MainActivity, for what it keeps to itself (its timers and sync task). */
    protected fun MainActivity.field(name: String): Any =
        MainActivity::class.java.getDeclaredField(name).apply { isAccessible = true }.get(this)

    protected fun openMenu(option: String) {
        compose.onNodeWithContentDescription("Menú").performClick()
        compose.onNodeWithText(option).performClick()
    }

    protected fun waitForText(text: String, substring: Boolean = false) =
        waitFor { compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }
}
