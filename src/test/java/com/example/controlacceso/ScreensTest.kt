/*
 * Robolectric tests that drive two screens through AppTest's helpers. One types a server address
 * on the configuration screen and checks that the app's authentication call then succeeds. The
 * other opens the shows list and checks that a function's entry count follows a burn.
 */
package com.example.controlacceso

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.example.controlacceso.presenter.activity.LoginActivity
import com.example.controlacceso.presenter.activity.MainActivity
import com.example.controlacceso.presenter.usecase.AuthenticateAppCase
import com.example.controlacceso.presenter.usecase.BurnAccessCase
import com.example.controlacceso.util.ApiCallState
import com.example.controlacceso.util.CAPreferences
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScreensTest : AppTest() {

    @Test
    fun configurationSetsTheServerAddressUsedByEveryCall() {
        val preferences = get<CAPreferences>()
        val stub = preferences.getTickantelIp()
        // A different address is stored first, so the later success can only come from the address
        // typed and saved on screen.
        preferences.setTickantelIp("127.0.0.1:9")
        launch(LoginActivity::class.java)
        openMenu("Configuración")
        compose.onNode(hasSetTextAction()).performTextReplacement(stub)
        compose.onNodeWithText("GUARDAR").performClick()
        assertTrue(runBlocking { get<AuthenticateAppCase>()() } is ApiCallState.Success)
    }

    @Test
    fun spectaclesListTheFunctionsWithTheirEntries() {
        login()
        launch(MainActivity::class.java)
        openMenu("Espectáculos")
        waitForText("Sábado 21:00")
        compose.onNodeWithText("Viernes 21:00").assertExists()
        // Burning B2003 through the use case, with no user action on the screen, should make the
        // list show a count of 1.
        runBlocking { get<BurnAccessCase>().burnIn(accessDao.find("B2003")!!) }
        waitForText("1")
    }
}
