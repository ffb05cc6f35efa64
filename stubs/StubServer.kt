// Stand-in server written for this project (it is NOT the real servers): it plays both the security
// service (tickantel-seguridad) and the access-control service (tickantel-controlacceso) on one port.
// It reads its data (app, minimum version, users, devices, enablements, accesses, APK path) from data.json beside it.
package stubs

import com.google.gson.*
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Collections
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

private const val SEGURIDAD = "/apims/tickantel-seguridad"
private const val CONTROL = "/apims/tickantel-controlacceso"
private val CAMPOS = listOf("codigoIngreso", "estado", "fechaHora", "syncAcceso", "burnAccessTime", "ultimoDispositivo",
    "nombreSector", "fila", "asiento", "nombreBeneficiario", "documentoBeneficiario", "espectaculo", "funcion")
private val SYNC_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
private val BURN_FMT = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")

class StubServer(dataFile: File) {
    private val gson = GsonBuilder().serializeNulls().create()
    private val data: JsonObject = dataFile.reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject }
    private val folder: File = dataFile.absoluteFile.parentFile
    private val lock = Any()
    private val appTokens = mutableSetOf<String>()
    private val userTokens = mutableMapOf<String, String>() // user token -> user name
    private val accesos = LinkedHashMap<String, JsonObject>() // codigoIngreso -> current server state
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    @Volatile var versionMinima: String = data.get("versionMinima").asString
    val logs: MutableList<JsonObject> = Collections.synchronizedList(mutableListOf())

    init {
        for (element in data.getAsJsonArray("accesos")) {
            val acceso = JsonObject() // every field present, null when the data leaves it out
            for (campo in CAMPOS) acceso.add(campo, element.asJsonObject.get(campo) ?: JsonNull.INSTANCE)
            if (acceso.get("fechaHora").isJsonNull) acceso.addProperty("fechaHora", 0L)
            accesos[acceso.get("codigoIngreso").asString] = acceso
        }
    }

    fun start(port: Int = 0): Int {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        val e = Executors.newCachedThreadPool()
        s.executor = e
        s.createContext("/apims") { ex -> handle(ex) }
        s.start()
        server = s
        executor = e
        return s.address.port
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    fun access(codigo: String): JsonObject? = synchronized(lock) { accesos[codigo]?.deepCopy() }

    fun burn(codigo: String, estado: String, dispositivo: String) {
        synchronized(lock) {
            val acceso = accesos[codigo] ?: throw IllegalArgumentException("acceso desconocido: $codigo")
            val ahora = LocalDateTime.now()
            acceso.addProperty("estado", estado)
            acceso.addProperty("ultimoDispositivo", dispositivo)
            acceso.addProperty("fechaHora", System.currentTimeMillis())
            acceso.addProperty("burnAccessTime", ahora.format(BURN_FMT))
            acceso.addProperty("syncAcceso", ahora.format(SYNC_FMT))
        }
    }

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            when {
                // an outdated app cannot log in, so the APK download asks for no token
                path == "$CONTROL/admin/apk/descarga/TA_Control_Acceso.apk" -> descargarApk(ex)
                path.startsWith("$CONTROL/") -> controlAcceso(ex, path.removePrefix(CONTROL), body)
                ex.requestMethod != "POST" -> send(ex, 404, error("no existe"))
                path == "$SEGURIDAD/autorizaciones/aplicaciones" -> loginAplicacion(ex, body)
                path == "$SEGURIDAD/autorizaciones/usuarios" -> loginUsuario(ex, body)
                else -> send(ex, 404, error("no existe"))
            }
        } catch (e: Exception) { // bad JSON, or an array where an object was expected: 400; anything else: 500
            send(ex, if (e is JsonParseException || e is IllegalStateException) 400 else 500, error(e.toString()))
        } finally {
            ex.close()
        }
    }

    private fun loginAplicacion(ex: HttpExchange, body: String) {
        val pedido = JsonParser.parseString(body).asJsonObject
        if (pedido.str("aplicacion") != data.get("aplicacion").asString) return send(ex, 401, error("aplicación no autorizada"))
        if (versionMenor(pedido.str("version") ?: "0", versionMinima)) return send(ex, 426, error("versión vieja"))
        val token = UUID.randomUUID().toString()
        synchronized(lock) { appTokens += token }
        send(ex, 200, JsonObject().apply { addProperty("token", token) })
    }

    private fun loginUsuario(ex: HttpExchange, body: String) {
        val pedido = JsonParser.parseString(body).asJsonObject
        val appOk = synchronized(lock) { bearer(ex) in appTokens }
        val usuario = usuarios().find { it.str("usuario") == pedido.str("usuario") && it.str("password") == pedido.str("password") }
        if (!appOk || usuario == null) return send(ex, 401, error("credenciales inválidas"))
        val token = UUID.randomUUID().toString()
        synchronized(lock) { userTokens[token] = usuario.str("usuario")!! }
        send(ex, 200, JsonObject().apply { addProperty("token", token) })
    }

    private fun controlAcceso(ex: HttpExchange, path: String, body: String) {
        val usuario = synchronized(lock) { bearer(ex)?.let { userTokens[it] } } ?: return send(ex, 401, error("token inválido"))
        val query = parseQuery(ex.requestURI.rawQuery)
        when ("${ex.requestMethod} $path") {
            "GET /ca/configuracion" -> {
                val id = query["idDispositivo"] ?: ""
                val dispositivos = data.getAsJsonObject("dispositivos")
                val dto = (dispositivos.get(id) ?: dispositivos.get("default"))?.asJsonObject?.deepCopy()
                    ?: return send(ex, 404, error("dispositivo desconocido"))
                dto.addProperty("idDispositivo", id)
                send(ex, 200, dto)
            }
            "GET /ca/habilitacion-acceso" -> send(ex, 200, copia(habilitaciones(usuario)))
            "GET /ca/accesos/v2" -> {
                val version = query["version"]
                if (version != null && versionMenor(version, versionMinima)) return send(ex, 426, error("versión vieja"))
                send(ex, 200, synchronized(lock) { copia(accesosDe(usuario)) })
            }
            "POST /v1/accesos/sincronizar" -> {
                val pedido = JsonParser.parseString(body).asJsonObject
                val dispositivo = pedido.str("idDispositivo")
                val entrantes = pedido.get("accesos")?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()
                val respuesta = synchronized(lock) {
                    for (element in entrantes) {
                        val entrante = element.asJsonObject
                        val acceso = entrante.str("codigoIngreso")?.let { accesos[it] } ?: continue
                        val fechaHora = entrante.get("fechaHora")?.takeIf { it.isJsonPrimitive }?.asLong ?: 0L
                        if (fechaHora < acceso.get("fechaHora").asLong) continue
                        acceso.add("estado", entrante.get("estado") ?: JsonNull.INSTANCE)
                        acceso.addProperty("fechaHora", fechaHora)
                        acceso.add("burnAccessTime", entrante.get("burnAccessTime") ?: JsonNull.INSTANCE)
                        acceso.addProperty("ultimoDispositivo", entrante.str("ultimoDispositivo") ?: dispositivo)
                        acceso.addProperty("syncAcceso", LocalDateTime.now().format(SYNC_FMT))
                    }
                    copia(accesosDe(usuario).filter { !it.get("estado").isJsonNull })
                }
                send(ex, 200, respuesta)
            }
            "POST /v1/logs" -> {
                val recibidos = JsonParser.parseString(body).asJsonArray.map { it.asJsonObject }
                logs.addAll(recibidos)
                send(ex, 200, JsonObject().apply { addProperty("recibidos", recibidos.size) })
            }
            else -> send(ex, 404, error("no existe"))
        }
    }

    private fun descargarApk(ex: HttpExchange) {
        val nombre = data.get("apk").asString
        val apk = File(nombre).let { if (it.isAbsolute) it else File(folder, nombre) }
        if (!apk.isFile) return send(ex, 404, error("no existe $apk"))
        val bytes = apk.readBytes()
        ex.responseHeaders.set("Content-Type", "application/vnd.android.package-archive")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun usuarios(): List<JsonObject> = data.getAsJsonArray("usuarios").map { it.asJsonObject }

    private fun habilitaciones(usuario: String): List<JsonObject> {
        val ids = usuarios().find { it.str("usuario") == usuario }?.getAsJsonArray("habilitaciones")?.map { it.asInt } ?: emptyList()
        return data.getAsJsonArray("habilitaciones").map { it.asJsonObject }.filter { it.get("idHabilitacion").asInt in ids }
    }

    // must be called holding the lock
    private fun accesosDe(usuario: String): List<JsonObject> {
        val habilitaciones = habilitaciones(usuario)
        return accesos.values.filter { a ->
            habilitaciones.any { it.str("espectaculo") == a.str("espectaculo") && it.str("funcion") == a.str("funcion") }
        }
    }

    private fun copia(lista: List<JsonObject>) = JsonArray().apply { lista.forEach { add(it.deepCopy()) } }

    private fun bearer(ex: HttpExchange): String? =
        ex.requestHeaders.getFirst("Authorization")?.trim()?.removePrefix("Bearer")?.trim()?.ifEmpty { null }

    private fun send(ex: HttpExchange, status: Int, json: JsonElement) {
        val bytes = gson.toJson(json).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun error(mensaje: String) = JsonObject().apply { addProperty("error", mensaje) }
}

// "1.10" > "1.9": compares the numeric parts one by one, missing parts count as 0
private fun versionMenor(version: String, minima: String): Boolean {
    fun partes(v: String) = v.split('.').map { it.trim().takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
    val a = partes(version)
    val b = partes(minima)
    for (i in 0 until maxOf(a.size, b.size)) {
        val d = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
        if (d != 0) return d < 0
    }
    return false
}

private fun JsonObject.str(campo: String): String? = get(campo)?.takeIf { it.isJsonPrimitive }?.asString

private fun parseQuery(raw: String?): Map<String, String> =
    raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        val (k, v) = (it.split('=', limit = 2) + "").take(2)
        URLDecoder.decode(k, Charsets.UTF_8) to URLDecoder.decode(v, Charsets.UTF_8)
    }

fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 8080
    val server = StubServer(File(args.getOrNull(1) ?: "stubs/data.json"))
    println("stub server on http://127.0.0.1:${server.start(port)}/apims")
    Thread.currentThread().join()
}
