/*
 * Robolectric tests of synchronization against the stub server that AppTest exposes as server.
 * They cover the two-way exchange of burns, the behaviour when the server is down, the delivery of
 * stored logs by SyncWorker, and how MainActivity removes its sync task and schedules or cancels
 * the log work.
 */
package com.example.controlacceso

import android.os.Handler
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import com.example.controlacceso.local.db.Access
import com.example.controlacceso.local.db.LogDao
import com.example.controlacceso.presenter.activity.MainActivity
import com.example.controlacceso.presenter.home.ScanResult
import com.example.controlacceso.presenter.home.ScanViewModel
import com.example.controlacceso.presenter.usecase.BurnAccessCase
import com.example.controlacceso.presenter.usecase.LogsCase
import com.example.controlacceso.remote.response.OperacionControlAcceso
import com.example.controlacceso.remote.response.ReadingMode
import com.example.controlacceso.remote.response.TipoDeError
import com.example.controlacceso.util.SyncManager
import com.example.controlacceso.util.SyncWorker
import com.example.controlacceso.viewmodel.AccessViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyncTest : AppTest() {

    private fun synchronize() {
        // synchronize returns the coroutine Job it launches, so the test waits for that Job
        // instead of a fixed delay.
        val job = get<AccessViewModel>().synchronize(app)
        waitFor { job.isCompleted }
    }

    @Test
    fun burnsGoUpAndBurnsFromOtherDevicesComeDown() {
        login()
        runBlocking { get<BurnAccessCase>().burnIn(accessDao.find("A1001")!!) }
        // The server marks B2002 as entered by another device, pda-2, and the sync must bring that
        // state down to the local database.
        server.burn("B2002", Access.INGRESADO, "pda-2")
        synchronize()

        assertEquals("pda-1", server.access("A1001")!!.get("ultimoDispositivo").asString)
        val fromOther = runBlocking { accessDao.find("B2002") }!!
        assertEquals(Access.INGRESADO, fromOther.estado)
        // After a successful upload, the local burn is no longer marked pending, and the session
        // records a connection time and an online status.
        assertFalse(runBlocking { accessDao.find("A1001") }!!.pendiente)
        assertTrue(session.getLastConnection() > 0 && session.getConnectionStatus())

        val scan = get<ScanViewModel>()
        // Scanning the code that came down from the other device must fail, with the
        // already-used-on-another-PDA message at the end of the description.
        scan.checkCode("B2002", ReadingMode.INGRESO)
        waitFor { scan.stateFlow().value is ScanResult.Error }
        val error = scan.stateFlow().value as ScanResult.Error
        assertTrue(error.description.endsWith(app.getString(R.string.access_code_already_in_other_PDA)))
    }

    @Test
    fun failingServerKeepsTheLocalDataAndMarksTheStatus() {
        login()
        runBlocking { get<BurnAccessCase>().burnIn(accessDao.find("A1001")!!) }
        // With the server stopped, the sync fails, so the local burn must stay pending for a later
        // attempt.
        server.stop()
        synchronize()
        assertTrue(runBlocking { accessDao.find("A1001") }!!.pendiente)
        assertFalse(session.getConnectionStatus())
    }

    @Test
    fun workerDeliversTheStoredLogs() {
        login()
        val logs = get<LogDao>()
        runBlocking {
            get<LogsCase>().logError("sin red", TipoDeError.ERROR_DE_SISTEMA, OperacionControlAcceso.ACCESO_SINC_INICIAL)
            // doWork is called directly on a worker built by the testing builder, so no
            // WorkManager scheduling is involved.
            val result = TestListenableWorkerBuilder<SyncWorker>(app).build().doWork()
            assertEquals(ListenableWorker.Result.success(), result)
            assertTrue(logs.all().isEmpty())
        }
        assertEquals("sin red", server.logs.single().get("mensaje").asString)
    }

    @Test
    fun closedMainSyncsNoMore() {
        login()
        lateinit var handler: Handler
        lateinit var task: Runnable
        launch(MainActivity::class.java).onActivity {
            handler = it.field("syncHandler") as Handler
            task = it.field("synchronizeAccessTask") as Runnable
        }.close()
        assertFalse(handler.hasCallbacks(task))
    }

    @Test
    fun mainSchedulesTheLogWorkOnlyWhenLogsAreOn() {
        login()
        // The log work is unique work named after SyncManager's class.
        fun state() = WorkManager.getInstance(app).getWorkInfosForUniqueWork(SyncManager::class.java.name).get()
            .singleOrNull()?.state
        launch(MainActivity::class.java).close()
        assertEquals(WorkInfo.State.ENQUEUED, state())
        // A log delay of 0 is the setting under which the next launch cancels that unique work.
        session.setDelayLogs(0)
        launch(MainActivity::class.java).close()
        assertEquals(WorkInfo.State.CANCELLED, state())
    }
}
