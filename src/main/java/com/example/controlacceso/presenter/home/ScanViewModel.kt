/*
 * Handles scanned access codes: checkCode cleans the raw text, looks it up in the local store and,
 * depending on the reading mode, marks the record as entered or temporarily out. Each outcome,
 * success or refusal, is emitted to the state flow first and then recorded through logsCase with
 * the matching operation and error type. The last sync time and the burnt entry count are exposed
 * as flows set up when the view model is built.
 */
package com.example.controlacceso.presenter.home

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.controlacceso.R
import com.example.controlacceso.local.db.Access
import com.example.controlacceso.local.dtos.PassDTO
import com.example.controlacceso.presenter.usecase.BurnAccessCase
import com.example.controlacceso.presenter.usecase.BurntEntriesCase
import com.example.controlacceso.presenter.usecase.GetLocalAccessCase
import com.example.controlacceso.presenter.usecase.LogsCase
import com.example.controlacceso.remote.response.OperacionControlAcceso
import com.example.controlacceso.remote.response.ReadingMode
import com.example.controlacceso.remote.response.TipoDeError
import com.example.controlacceso.util.CAPreferences
import com.example.controlacceso.util.PassParser
import com.example.controlacceso.util.ResUtil
import com.example.controlacceso.util.VALUES
import com.example.controlacceso.util.toDateFormat
import com.example.controlacceso.util.toNormalFormat
import java.text.Normalizer
import java.util.regex.Pattern
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class ScanViewModel(
    private val preferences: CAPreferences,
    private val resUtil: ResUtil,
    private val localAccessCase: GetLocalAccessCase,
    private val burnAccessCase: BurnAccessCase,
    private val logsCase: LogsCase,
    entriesCase: BurntEntriesCase
): ViewModel() {

    /**
     * Re-emits only lastSyncTime from each preferences update.
     */
    val syncTime = preferences.current.map {
        it.lastSyncTime
    }

    /**
     * The use case is invoked once, when the view model is built, and every observer shares that
     * result.
     */
    val entriesQty = entriesCase()

    /**
     * Starts as None so observers get a value before the first scan; only the methods below write
     * to it.
     */
    private val _state = MutableStateFlow<ScanResult>(ScanResult.None)

    fun stateFlow(): StateFlow<ScanResult> = _state.asStateFlow()

    /**
     * The returned Job covers the lookup and the not-found branch. The burn helpers launch their
     * own coroutines in viewModelScope, so this Job can finish before a burn is done.
     */
    fun checkCode(code: String, mode: ReadingMode): Job = viewModelScope.launch {
        val parsedCode = cleanCharacters(code)

        // Buscar en la base local usando el código introducido
        val access = localAccessCase(parsedCode)
        // A match ends the coroutine here; only a miss falls through to the not-found error.
        if (access != null) {
            when (mode) {
                ReadingMode.INGRESO -> burnAccessIn(access)
                ReadingMode.SALIDA_TEMPORAL -> burnAccessOut(access)
            }
            return@launch
        }

        // Registro no encontrado
        _state.emit(ScanResult.Error(resUtil.getString(R.string.ticket_not_found),
            resUtil.getString(R.string.ticket_not_found_error, parsedCode)))
        // Any mode other than SALIDA_TEMPORAL is logged as INGRESO.
        logsCase.logError(
            resUtil.getString(R.string.ticket_not_found_error, parsedCode),
            TipoDeError.NO_EXISTE,
            if (mode == ReadingMode.SALIDA_TEMPORAL) OperacionControlAcceso.SALIDA_MOMENTANEA
            else OperacionControlAcceso.INGRESO
        )
    }

    private fun cleanCharacters(input: String): String {
        // NFD splits accented letters into a base letter plus separate combining characters before
        // the pattern is applied.
        val normalizedString = Normalizer.normalize(input, Normalizer.Form.NFD)
        // The pattern is compiled again on every call.
        val pattern: Pattern = Pattern.compile(VALUES.CLEAR_CHARACTERS_PATTERNS)
        return pattern.matcher(normalizedString).replaceAll("")
    }

    private fun burnAccessIn(access: Access) = viewModelScope.launch {
        // Entry is allowed when the record has no status, is out, or is not in; any other status
        // is refused. A refused record with statusIn gets the detailed already-in message with its
        // code, time and device, and the rest get the invalid-state message.
        if (!access.noStatus() && !access.statusOut() && !access.statusNotIn()) {
            val message = if (access.statusIn()) {
                resUtil.getString(R.string.access_code_already_in, access.codigoIngreso, access.burnAccessTime, getBurnAccessDevice(access.ultimoDispositivo))
            } else {
                resUtil.getString(R.string.access_code_invalid, access.estado)
            }
            _state.emit(ScanResult.Error(resUtil.getString(R.string.error_ingreso), message))
            logsCase.logAccessError(access, message, OperacionControlAcceso.INGRESO, TipoDeError.ESTADO_ILEGAL)
        } else {
            burnAccessCase.burnIn(access)
            _state.emit(ScanResult.Success(access))
            logsCase.logAccess(access, OperacionControlAcceso.INGRESO)
        }
    }

    /**
     * Chooses the wording by whether the last device that burned the code equals this device's id.
     */
    private fun getBurnAccessDevice(device: String?) = if (device == preferences.getDeviceId()) {
        resUtil.getString(R.string.access_code_already_in_this_PDA)
    } else {
        resUtil.getString(R.string.access_code_already_in_other_PDA)
    }

    private fun burnAccessOut(access: Access) = viewModelScope.launch {
        // Only a code that is currently in can go out temporarily.
        if (access.statusIn()) {
            burnAccessCase.burnOut(access)
            _state.emit(ScanResult.Success(access))
            logsCase.logAccess(access, OperacionControlAcceso.SALIDA_MOMENTANEA)
        } else {
            val message = if (access.statusOut()) {
                // Prefers the sync time; when syncAcceso is null, it falls back to fechaHora
                // formatted as dd/MM/yyyy HH:mm.
                resUtil.getString(R.string.access_code_already_out, access.codigoIngreso,
                    access.syncAcceso?.toNormalFormat() ?: access.fechaHora.toDateFormat("dd/MM/yyyy HH:mm"))
            } else {
                resUtil.getString(R.string.access_code_invalid_out, access.estado)
            }
            _state.emit(ScanResult.Error(resUtil.getString(R.string.error_salida_momentanea), message))
            logsCase.logAccessError(access, message, OperacionControlAcceso.SALIDA_MOMENTANEA, TipoDeError.ESTADO_ILEGAL)
        }
    }

    /**
     * Parsing is delegated entirely to PassParser; the scan state is not touched.
     */
    fun decodePassInfo(value: String, context: Context): PassDTO = PassParser.parse(value, context)
}
