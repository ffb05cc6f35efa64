/*
 * Persists the access-control settings in a private SharedPreferences file and publishes them as a
 * StateFlow of ConfigDTO snapshots. The typed getters supply a default for each key. Every setter
 * and clearAll writes first and then rebuilds the whole snapshot from the stored values through
 * latest, so collectors of current see the written state. The named accessors wrap the generic
 * getters with the companion key constants, and getBaseUrl and getSyncAccessTime derive their
 * results from stored values.
 */
package com.example.controlacceso.util

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.example.controlacceso.local.dtos.ConfigDTO
import com.example.controlacceso.remote.response.ConnectionMode
import com.google.gson.Gson
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Clase comunicadora con Shared Preferences
 *
 * Backed by a `StateFlow` that re-emits a fresh [ConfigDTO] snapshot
 * whenever a value is written through one of the setters.
 */
class CAPreferences(context: Context) {

    /**
     * Must be declared before flow, because the initial value of flow is built by latest, which
     * reads this file.
     */
    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREFERENCE_ID, Context.MODE_PRIVATE)

    /**
     * Seeded with the stored values at construction; after that, only notifyLatest replaces it.
     */
    private val flow = MutableStateFlow(latest)
    val current: StateFlow<ConfigDTO> = flow.asStateFlow()

    private fun notifyLatest() {
        // Rebuilds from storage instead of patching one field, so a write to any key, even one
        // outside ConfigDTO such as a token, re-emits a full snapshot.
        flow.value = latest
    }

    /**
     * Computed on every access with no cached copy, and each value is read through its getter, so
     * the snapshot gets the same defaults as direct callers.
     */
    private val latest: ConfigDTO
        get() = ConfigDTO(
            getTickantelIp(), getDeviceId(), getConnectionMode(), getConnectionStatus(),
            getLogsDelay(), getAccessDelay(), getUser(), getDeviceLabel(),
            getLastConnection(), usesCamera(), allowsReentry()
        )

    fun setString(key: String, value: String) {
        // edit applies asynchronously but updates the in-memory values at once, so the
        // notifyLatest that follows already reads the new value.
        preferences.edit { putString(key, value) }
        notifyLatest()
    }

    fun getString(key: String): String {
        // Only the host key has a non-empty default; every other missing string reads as empty.
        return if (key == TICKANTEL_IP)
            preferences.getString(key, "test.ticketing.example") ?: ""
        else
            preferences.getString(key, "") ?: ""
    }

    fun setInt(key: String, value: Int) {
        preferences.edit { putInt(key, value) }
        notifyLatest()
    }

    fun getInt(key: String): Int {
        // Both delay keys default to 30 seconds when unset; any other int key defaults to 0.
        return if (key == DELAY_SYNC_LOG || key == DELAY_SYNC_ACCESS)
            preferences.getInt(key, VALUES.DEFAULT_DELAY_SYNCHRONIZATION)
        else
            preferences.getInt(key, VALUES.DEFAULT_INT_VALUE)
    }

    fun setLong(key: String, value: Long) {
        preferences.edit { putLong(key, value) }
        notifyLatest()
    }

    fun getLong(key: String): Long {
        return preferences.getLong(key, VALUES.LONG_DEFAULT_VALUE)
    }

    fun setBoolean(key: String, value: Boolean) {
        preferences.edit { putBoolean(key, value) }
        notifyLatest()
    }

    fun getBoolean(key: String): Boolean {
        // Missing booleans default to true, except the SessionManager access-config key, which
        // defaults to false; so camera use, reentry and connection status read true until they are
        // set.
        val valorDefault = key != SessionManager.ACCESS_CONFIG
        return preferences.getBoolean(key, valorDefault)
    }

    fun <T> setObject(key: String, value: T) {
        preferences.edit {
            // The value is stored as its Gson JSON text under a string key, which is why getObject
            // reads it back through getString.
            putString(key, Gson().toJson(value))
        }
        notifyLatest()
    }

    fun <T> getObject(key: String, clase: Class<T>): T {
        val jsonString = getString(key)
        return Gson().fromJson(jsonString, clase)
    }

    fun clearAll(vararg keys: String) {
        // One editor serves all keys, so the removals are applied together and a single snapshot
        // is emitted afterwards; removed keys then read their defaults.
        val editor = preferences.edit()
        keys.forEach { editor.remove(it) }
        editor.apply()
        notifyLatest()
    }

    fun getTickantelIp(): String {
        return getString(TICKANTEL_IP)
    }

    fun setTickantelIp(value: String) {
        setString(TICKANTEL_IP, value)
    }

    fun getDeviceId(): String {
        return getString(DEVICE_ID)
    }

    fun saveDeviceId(id: String) {
        setString(DEVICE_ID, id)
    }

    fun setConnectionMode(mode: String) {
        setString(MODO_CONEXION, mode)
    }

    fun getConnectionMode(defaultValue: String = ConnectionMode.ONLINE.name): String {
        val aux = getString(MODO_CONEXION)
        // An unset or empty mode reads as ONLINE unless the caller passes another default.
        return aux.ifEmpty { defaultValue }
    }

    fun getConnectionStatus(): Boolean {
        return getBoolean(CONNECTION_STATUS)
    }

    fun setConnectionStatus(status: Boolean) {
        setBoolean(CONNECTION_STATUS, status)
    }

    fun getAccessDelay(): Int {
        return getInt(DELAY_SYNC_ACCESS)
    }

    fun setAccessDelay(delay: Int) {
        setInt(DELAY_SYNC_ACCESS, delay)
    }

    fun getLogsDelay(): Int {
        return getInt(DELAY_SYNC_LOG)
    }

    fun setLogsDelay(delay: Int) {
        setInt(DELAY_SYNC_LOG, delay)
    }

    fun getDeviceLabel(): String {
        return getString(DEVICE_LABEL)
    }

    fun setDeviceLabel(label: String) {
        setString(DEVICE_LABEL, label)
    }

    fun getUser(): String {
        return getString(USER)
    }

    fun setUser(user: String) {
        setString(USER, user)
    }

    fun getBaseUrl(): String {
        return String.format("%s%s%s", URL.URL_HEADER_NOT_SECURED, getTickantelIp(), URL.BASE_URL_FOOTER)
    }

    fun getSyncAccessTime(): Long {
        // Converts the stored seconds to milliseconds: the default 30 gives 30000.
        return getAccessDelay().toLong() * VALUES.SECOND_TO_MILLISECONDS_MULTIPLIER
    }

    fun getLastConnection(): Long {
        return getLong(LAST_CONNECTION)
    }

    fun saveLastConnection() {
        // Stores the current wall-clock time in epoch milliseconds; getLastConnection returns 0
        // until this is first called.
        setLong(LAST_CONNECTION, System.currentTimeMillis())
    }

    fun usesCamera(): Boolean {
        return getBoolean(USES_CAMERA)
    }

    fun setUseCamera(use: Boolean) {
        setBoolean(USES_CAMERA, use)
    }

    fun allowsReentry(): Boolean {
        return getBoolean(ALLOWS_REENTRY)
    }

    fun setAllowsReentry(allow: Boolean) {
        setBoolean(ALLOWS_REENTRY, allow)
    }

    companion object {
        const val TICKANTEL_IP = "tickantelIP"
        const val DEVICE_ID = "deviceId"
        const val CONNECTION_STATUS = "estadoConexion"
        const val MODO_CONEXION = "modoConexion"
        const val USER = "usuario"
        const val DEVICE_LABEL = "labelDispositivo"
        const val DELAY_SYNC_LOG = "delaySincronizacionLogs"
        const val DELAY_SYNC_ACCESS = "delaySincronizacionAccesos"
        const val LAST_CONNECTION = "ultimaConexion"
        const val USES_CAMERA = "usaCamara"
        const val ALLOWS_REENTRY = "reingreso"
        private const val PREFERENCE_ID = "PREF_CA"
    }
}
