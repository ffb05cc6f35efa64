package com.example.controlacceso.util

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.example.controlacceso.R
import com.example.controlacceso.local.dtos.DeviceDTO
import com.example.controlacceso.remote.response.ConnectionMode
import com.example.controlacceso.remote.response.HabilitacionControlResponse

/**
 * Clase controladora de la sesión
 */

class SessionManager(private val context: Context, private val prefs: CAPreferences) {
    val SECURITY_URL: String = "/tickantel-seguridad"
    val ACCESOS_URL: String = "/tickantel-controlacceso"
    val TOKEN_USER: String = "token"
    val REGISTRATION_ID: String = "registrationID"
    val CANTIDAD_ACCESOS: String = "cantidadAccesos"
    val TOKEN_APK: String = "token_apk"
    val LOGIN_APK_USER: String = "user"
    val LOGIN_APK_PASS: String = "pass"

    companion object {
        const val ACCESS_CONFIG = "accesoConfig"
    }

    val HABILITACION_CONTROL_DTO: String = "dtoHabilitacionControl"

    /**
     * Manejo del usuario logeado
     */
    var userName: String
        get() = prefs.getUser()
        set(user) {
            prefs.setUser(user)
        }

    fun setUserToken(token: String) {
        prefs.setString(TOKEN_USER, token)
    }

    fun getControlEnablement(): HabilitacionControlResponse {
        return prefs.getObject(HABILITACION_CONTROL_DTO, HabilitacionControlResponse::class.java)
    }

    fun saveControlEnablement(enablement: HabilitacionControlResponse) {
        prefs.setObject(HABILITACION_CONTROL_DTO, enablement)
    }

    fun getUserToken(): String {
        return prefs.getString(TOKEN_USER)
    }

    fun getConnectionMode(): String {
        return prefs.getConnectionMode()
    }

    fun saveLastConnection() {
        prefs.saveLastConnection()
    }

    /**
     * @return una fecha indicando cual fue la ultima conexion con el servidor
     */
    fun getLastConnection(): Long {
        return prefs.getLastConnection()
    }

    fun setConnectionMode(mode: ConnectionMode) {
        prefs.setConnectionMode(mode.name)
    }

    /**
     * @return retorna el estado de la conexion
     */
    fun getConnectionStatus(): Boolean {
        return prefs.getConnectionStatus()
    }

    fun setConnectionStatus(status: Boolean) {
        prefs.setConnectionStatus(status)
    }

    /**
     * @return Indica si la aplicacion usara la camara para el escaneo de los qrs asociados a los accesos
     */
    fun usesCamera(): Boolean {
        return prefs.usesCamera()
    }

    fun setUseCamera(use: Boolean) {
        prefs.setUseCamera(use)
    }

    /**
     * @return Indica si la aplicacion acepta reingresos
     */
    fun allowsReentry(): Boolean {
        return prefs.allowsReentry()
    }

    fun setAllowReentry(allow: Boolean) {
        prefs.setAllowsReentry(allow)
    }

    /**
     * @return EL token obtenido cuando se autentica la aplicacion.
     */
    val apkToken: String
        get() = prefs.getString(TOKEN_APK)

    fun setApkToken(token: String) {
        prefs.setString(TOKEN_APK, token)
    }

    fun getDelayAccess(): Int {
        return prefs.getAccessDelay()
    }

    fun setDelayAccess(delay: Int) {
        prefs.setAccessDelay(delay)
    }

    fun getDelayLogs(): Int {
        return prefs.getLogsDelay()
    }

    fun setDelayLogs(delay: Int) {
        prefs.setLogsDelay(delay)
    }

    fun saveAccessQuantity(qty: Int) {
        prefs.setInt(CANTIDAD_ACCESOS, qty)
    }

    fun getAccessQuantity(): Int {
        return prefs.getInt(CANTIDAD_ACCESOS)
    }

    fun getDeviceLabel(): String {
        return prefs.getDeviceLabel()
    }

    fun setDeviceLabel(label: String) {
        prefs.setDeviceLabel(label)
    }

    /**
     * Utils
     */
    fun isUserLoggedIn(): Boolean {
        return prefs.getUser() != ""
    }

    fun logEnabled(): Boolean {
        return getDelayLogs() != 0
    }

    fun clearSession() {
        prefs.clearAll(
            REGISTRATION_ID,
            CAPreferences.MODO_CONEXION,
            CAPreferences.DELAY_SYNC_ACCESS,
            CAPreferences.DELAY_SYNC_LOG,
            CAPreferences.USER,
            HABILITACION_CONTROL_DTO, TOKEN_USER
        )
    }

    fun clearApkSession() {
        prefs.clearAll(LOGIN_APK_PASS, LOGIN_APK_USER)
    }

    fun update(config: DeviceDTO?) {
        if (config != null) {
            setDelayAccess(config.segundosSicronizacionAccesos)
            setDelayLogs(config.segundosSicronizacionLog)
            val etiqueta = config.etiqueta
            if (!etiqueta.isNullOrEmpty()) {
                setDeviceLabel(etiqueta)
            }
            val idRegistro = config.idRegistro
            if (!idRegistro.isNullOrEmpty()) {
                prefs.setString(REGISTRATION_ID, idRegistro)
            }
            setUseCamera(config.usaCamara)
        }
    }

    /**
     * @return devuelve el nombre de la versión del apk
     */
    val version: String
        get() {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            return info.versionName ?: ""
        }

    /**
     * Persistir el Device Id del dispositivo
     */
    fun persistDeviceId() {
        prefs.saveDeviceId(deviceId)
    }

    val deviceId: String
        get() {
            var deviceId = ""
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                if (ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.READ_PHONE_STATE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    val imei: String? = tm.deviceId
                    deviceId = if (imei != null) "IMEI: $imei" else
                        context.resources.getString(R.string.get_serial_string, Build.SERIAL)
                } else {
                    if (context is Activity) {
                        ActivityCompat.requestPermissions(
                            context, arrayOf(Manifest.permission.READ_PHONE_STATE),
                            0
                        )
                    } else {
                        Log.e("error", "Error al obtener información del sistema")
                    }
                }
            } else {
                @SuppressLint("HardwareIds") val androidId =
                    Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                // use the android id
                if (androidId != null) {
                    deviceId = androidId
                }
            }
            return deviceId
        }

    /**
     * Obtiene la url del servicio de seguridad con la ip obtenida en las sharepreferences
     * ej: http://192.168.1.10/apims/tickantel-seguridad
     *
     * @return url para conectarse al servicio de seguridad.
     */
    fun makeUrlSecurity(): String {
        return String.format("%s%s", prefs.getBaseUrl(), SECURITY_URL)
    }

    /**
     * Obtiene url del servicio de accesos, con la IP obtenida en las sharepreferences.
     *
     * @return url para conectarse al servicio de accesos
     */
    fun makeUrlAccesos(): String {
        return String.format("%s%s", prefs.getBaseUrl(), ACCESOS_URL)
    }

    /**
     * Obtiene una url de descarga del apk con la IP obtenida en las sharepreferences
     * ej: http://192.168.1.10/apims/tickantel-controlacceso/admin/apk/descarga
     *
     * @return url download del  apk
     */
    fun makeUrlDownLoad(): String {
        return String.format("%s%s", prefs.getBaseUrl(), URL.DOWNLOAD_APK_URL)
    }
}
