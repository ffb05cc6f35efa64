/*
 * Endpoint pieces and format strings for the server's services. The base address is
 * URL_HEADER_NOT_SECURED, then the stored host, then BASE_URL_FOOTER, and a service path such as
 * DOWNLOAD_APK_URL is appended to it. Each COMPLETE_ pattern joins two or three strings with %s.
 * Paths that begin with v1 have no leading slash, unlike the others.
 */
package com.example.controlacceso.util

object URL {
    const val GET_DEVICE_INFO: String = "v1/dispositivos"
    const val APK_LOCATION: String = "/TA_Control_Acceso.apk"
    const val APK_NAME: String = "TA_Control_Acceso.apk"
    const val ACCESS_URL: String = "/ca/accesos/v2"
    const val HABILITACION_URL: String = "/ca/habilitacion-acceso"
    const val BASE_URL: String = "http://ticketing.example/apims/"
    const val BASE_URL_FOOTER: String = "/apims"
    const val URL_HEADER_SECURED: String = "https://"
    const val URL_HEADER_NOT_SECURED: String = "http://"
    const val AUTENTICAR_APLICACION_URL: String = "/autorizaciones/aplicaciones"
    const val AUTENTICAR_USER_URL: String = "/autorizaciones/usuarios"
    const val SINCRONIZAR_ACCESOS_URL: String = "v1/accesos/sincronizar"
    const val DOWNLOAD_APK_URL: String = "/tickantel-controlacceso/admin/apk/descarga"
    const val COMPLETE_ACCESS_URL: String = "%s%s"
    const val COMPLETE_SECURITY_URL: String = "%s%s"
    const val COMPLETE_DOWNLOAD_URL: String = "%s%s"
    const val COMPLETE_BASE_URL: String = "%s%s%s"
    const val CONFIGURATION_URL: String = "/ca/configuracion"
    const val LOGS_URL: String = "v1/logs"
}
