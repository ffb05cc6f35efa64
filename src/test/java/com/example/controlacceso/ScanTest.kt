/*
 * Scan tests on the main screen after a real login. Each test starts logged in with MainActivity
 * open. Codes arrive as scanner broadcasts or through manual input. The checks cover the screen
 * and the stored access state, the saved logs, the entry counter and the pass decoder.
 */
package com.example.controlacceso

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.example.controlacceso.local.db.Access
import com.example.controlacceso.local.db.LogDao
import com.example.controlacceso.local.dtos.PassDTO
import com.example.controlacceso.presenter.activity.MainActivity
import com.example.controlacceso.presenter.home.ScanViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScanTest : AppTest() {

    @Before
    fun loggedInHome() {
        // Login comes before launch, so the accesses are already stored when the screen opens.
        login()
        launch(MainActivity::class.java)
    }

    /**
     * Sends the code in the plain data extra. One test below also uses the DataWedge extras.
     */
    private fun scan(code: String) = app.sendBroadcast(Intent("com.scanner.broadcast").putExtra("data", code))


    /**
     * Null when the code is not stored. Otherwise it reads the state straight from the database.
     */
    private fun state(code: String) = runBlocking { accessDao.find(code) }?.estado

    @Test
    fun entryBurnsInShowsTheSeatAndRefusesASecondEntry() {
        // The scanner service is another app: only an exported receiver hears it.
        val receiver = shadowOf(app).registeredReceivers.single { it.intentFilter.hasAction("com.scanner.broadcast") }
        // The receiver must have been registered as exported to hear the scanner app's broadcast.
        assertTrue(receiver.flags and Context.RECEIVER_EXPORTED != 0)
        // A dash and a trailing space are added, and the test still expects A1001 to be burnt.
        scan("A-1001 ")
        waitForText("María González")
        compose.onNodeWithText("Platea").assertExists()
        compose.onNodeWithText("12").assertExists()
        assertEquals(Access.INGRESADO, state("A1001"))
        // The last device must match the ANDROID_ID that the base class sets.
        assertEquals("pda-1", runBlocking { accessDao.find("A1001") }?.ultimoDispositivo)

        // The same code sent again, now through the DataWedge extras, must be refused as already
        // used on this device.
        app.sendBroadcast(
            Intent("com.scanner.broadcast")
                .putExtra("com.symbol.datawedge.source", "scanner")
                .putExtra("com.symbol.datawedge.data_string", "A1001")
        )
        waitForText(app.getString(R.string.error_ingreso))
        waitForText(app.getString(R.string.access_code_already_in_this_PDA), substring = true)
    }

    @Test
    fun unknownAndAnnulledCodesAreRefusedAndEveryOutcomeIsLogged() {
        // Manual entry path: a code the stub does not know must give the not-found message.
        compose.onNodeWithText(app.getString(R.string.manual_code_input)).performClick()
        compose.onNode(hasSetTextAction()).performTextInput("ZZ999")
        compose.onNodeWithText("ACEPTAR").performClick()
        waitForText(app.getString(R.string.ticket_not_found))

        scan("A1004")
        // The annulled access is refused with its state in the message.
        waitForText(app.getString(R.string.access_code_invalid, "ANULADO"))
        scan("A1002")
        waitFor { state("A1002") == Access.INGRESADO }
        val logs = get<LogDao>()
        // Three outcomes give three logs, in order: not found, illegal state, then the successful
        // entry with no error type.
        waitFor { runBlocking { logs.all() }.size == 3 }
        assertEquals(listOf("NO_EXISTE", "ESTADO_ILEGAL", null), runBlocking { logs.all() }.map { it.tipoError })
    }

    @Test
    fun temporaryExitNeedsTheAccessIn() {
        scan("B2001")
        waitFor { state("B2001") == Access.INGRESADO }
        // Switches the reading mode to temporary exit, so the next scan of the same access marks
        // it out.
        compose.onNodeWithText(app.getString(R.string.StrLecturaSalida)).performClick()
        scan("B2001")
        waitFor { state("B2001") == Access.SALIDA_MOMENTANEA }
        // A second exit for an access that is already out must be refused.
        scan("B2001")
        waitForText(app.getString(R.string.error_salida_momentanea))
    }

    @Test
    fun counterFollowsTheBurntEntries() {
        // The counter starts from the zero form of the plural.
        waitForText(app.resources.getQuantityString(R.plurals.entries_count, 0))
        scan("A1001")
        scan("A1002")
        // After two burnt entries the count shows 2 with its plural text.
        waitForText("2")
        compose.onNodeWithText(app.resources.getQuantityString(R.plurals.entries_count, 2)).assertExists()
    }

    @Test
    fun passTextIsDecoded() {
        // The first line is the code. The Fila and Asiento labels supply the row and seat.
        val pass = get<ScanViewModel>().decodePassInfo("A1001\nFila: 3\nAsiento: 12\n", app)
        assertEquals(PassDTO("A1001", "3", "12"), pass)
    }
}
