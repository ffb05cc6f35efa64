// Stand-in for the device that hosts the app (written for this project): Robolectric plays the
// device, this class plays its launcher, user and scanner. It does the host's part (starts the
// app's startup provider), points the server-address setting at the stub server (-Dserver=host:port,
// else a StubServer of its own on a free port), launches Splash and prints the screen it reaches.
// With -Duser and -Dpassword it types them and logs in; with -Dcodes=A,B it sends each code as the
// scanner's broadcast and prints the screen after each.
package stubs

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.controlacceso.presenter.activity.Splash
import com.example.controlacceso.util.CAPreferences
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private var screen: ActivityScenario<android.app.Activity>? = null

    @Test
    fun launch() {
        val own = if (System.getProperty("server").isNullOrEmpty()) StubServer(File("stubs/data.json")) else null
        val server = own?.let { "127.0.0.1:${it.start()}" } ?: System.getProperty("server")
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        GlobalContext.get().get<CAPreferences>().setTickantelIp(server)
        println("Servidor: $server")

        Robolectric.buildActivity(Splash::class.java).setup()
        openNext()
        val user = System.getProperty("user")
        if (!user.isNullOrEmpty()) {
            compose.onNodeWithText("Usuario").performTextInput(user)
            compose.onNodeWithText("Contraseña").performTextInput(System.getProperty("password").orEmpty())
            compose.onNodeWithText("Ingresar").performClick()
            openNext()
        }
        System.getProperty("codes").orEmpty().split(',').filter { it.isNotBlank() }.forEach { code ->
            app.sendBroadcast(Intent("com.scanner.broadcast").putExtra("data", code))
            settle()
            printScreen("Lectura $code")
        }
        screen?.close()
        own?.stop()
        stopKoin()
    }

    /** Opens the activity the app started last, if any, and prints its screen. */
    private fun openNext() {
        settle()
        val next = shadowOf(app).nextStartedActivity ?: return printScreen("Sin cambio de pantalla")
        screen?.close()
        screen = ActivityScenario.launch(next)
        settle()
        printScreen(next.component!!.shortClassName)
    }

    /** Lets the app's threads and the main looper work for about two seconds. */
    private fun settle() = repeat(40) {
        compose.waitForIdle()
        Thread.sleep(50)
    }

    private fun printScreen(title: String) = println("== $title\n" + compose.onRoot().printToString())
}
