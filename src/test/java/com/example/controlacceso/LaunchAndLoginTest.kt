/*
 * Robolectric tests of start-up and login against the stub server, each with a fresh Koin from the
 * base class. The splash screen routes by whether a user name is stored. A good login stores the
 * accesses, device label and registration id and then opens the main screen. Wrong credentials and
 * a stopped server show their messages. A user without enablements gets an ENABLEMENTS error. A
 * raised minimum version makes the app download the apk into its own folder.
 */
package com.example.controlacceso

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.example.controlacceso.presenter.activity.LoginActivity
import com.example.controlacceso.presenter.activity.MainActivity
import com.example.controlacceso.presenter.activity.Splash
import com.example.controlacceso.presenter.usecase.SyncEnablementsCase
import com.example.controlacceso.util.ApiCallState
import com.example.controlacceso.util.CAPreferences
import com.example.controlacceso.util.URL
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchAndLoginTest : AppTest() {

    /**
     * nextStartedActivity also removes the activity from Robolectric's record, so each check sees
     * only what started after the previous one.
     */
    private fun nextActivity() = shadowOf(app).nextStartedActivity?.component?.className

    @Test
    fun splashOpensLoginWithoutUserAndMainWithOne() {
        // With no user name stored, the splash screen goes to login. After userName is set, a
        // second splash screen goes to main.
        Robolectric.buildActivity(Splash::class.java).setup()
        assertEquals(LoginActivity::class.java.name, nextActivity())
        session.userName = "portero"
        Robolectric.buildActivity(Splash::class.java).setup()
        assertEquals(MainActivity::class.java.name, nextActivity())
    }

    /**
     * Opens the login screen and submits without waiting. Each caller then waits for the text it
     * expects.
     */
    private fun typeLogin(user: String, password: String) {
        launch(LoginActivity::class.java)
        compose.onNodeWithText("Usuario").performTextInput(user)
        compose.onNodeWithText("Contraseña").performTextInput(password)
        compose.onNodeWithText("Ingresar").performClick()
    }


    @Test
    fun loginStoresTheAccessesAndOpensMain() {
        launch(LoginActivity::class.java)
        // The hidden password field has the Password semantics. Pressing the toggle must remove
        // it, showing the characters.
        val password = SemanticsMatcher.keyIsDefined(SemanticsProperties.Password)
        compose.onNode(password).assertExists()
        compose.onNode(isToggleable()).performClick()
        compose.onNode(password).assertDoesNotExist()

        compose.onNodeWithText("Usuario").performTextInput("portero")
        compose.onNodeWithText("Contraseña").performTextInput("clave123")
        compose.onNodeWithText("Ingresar").performClick()
        // peek leaves the started activity in place, so nextActivity below can still read it.
        // waitForIdle lets Compose settle between checks.
        waitFor { compose.waitForIdle(); shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, nextActivity())
        // The expected values come from the stub data file served by the test server.
        assertEquals("Concierto de Verano", runBlocking { accessDao.find("B2002") }?.espectaculo)
        assertEquals("PDA puerta 1", session.getDeviceLabel())
        // The registration id is read through the preferences under the session's key, as the
        // configuration call stores it.
        assertEquals("REG-0001", get<CAPreferences>().getString(session.REGISTRATION_ID))
    }

    @Test
    fun wrongPasswordIsNotAuthorised() {
        typeLogin("portero", "otra")
        // The stub refuses the password, and the screen must show the unauthorised message.
        waitForText(app.getString(R.string.no_autorizado))
    }

    @Test
    fun stoppedServerIsAServerError() {
        // With no server, the request fails with an IO error, which apiCall maps to SERVER.
        server.stop()
        typeLogin("portero", "clave123")
        waitForText(app.getString(R.string.server_error))
    }

    @Test
    fun userWithoutEnablementsGetsNone() {
        // login runs the whole chain for this user. The enablement case is then called again only
        // to read its result.
        login("sinhabilitacion")
        val result = runBlocking { get<SyncEnablementsCase>()() }
        assertEquals(ApiCallState.ErrorType.ENABLEMENTS, (result as ApiCallState.Error).error.type)
    }

    @Test
    fun outdatedVersionDownloadsWithoutStoragePermissionThenChecksTheApk() {
        // Raises the minimum version on the stub, so the app treats its own version as outdated.
        server.versionMinima = "2.0"
        // Android 15: the storage permission is never granted, and the app's own folder needs none.
        typeLogin("portero", "clave123")
        // The build's unsigned resource package is served: it is downloaded, then refused by the signer check.
        waitForText(app.getString(R.string.server_error))
        val apk = File(app.getExternalFilesDir(null), URL.APK_NAME)
        // The downloaded file must be non-empty and the same length as the package the stub
        // serves.
        assertTrue(apk.length() > 0 && apk.length() == File("target/app-resources.ap_").length())
    }
}
