package com.example.controlacceso.util

import java.io.IOException
import retrofit2.HttpException

/**
 * Resultado de una llamada al servidor.
 */
sealed class ApiCallState<T> {
    data class Success<T>(val data: T) : ApiCallState<T>()
    data class Error<T>(val error: ApiCallError) : ApiCallState<T>()

    enum class ErrorType {
        VERSION,
        AUTHORIZATION,
        ENABLEMENTS,
        SERVER
    }
}

data class ApiCallError(val type: ApiCallState.ErrorType, val message: String)

/**
 * Ejecuta la acción si la llamada falló; devuelve el mismo estado para encadenar.
 */
inline fun <T> ApiCallState<T>.onError(action: (ApiCallError) -> Unit): ApiCallState<T> {
    if (this is ApiCallState.Error) action(error)
    return this
}

/**
 * Ejecuta la acción con el dato si la llamada tuvo éxito; devuelve el mismo estado para encadenar.
 */
inline fun <T> ApiCallState<T>.onSuccess(action: (T) -> Unit): ApiCallState<T> {
    if (this is ApiCallState.Success) action(data)
    return this
}

/**
 * Convierte las fallas remotas en [ApiCallState.Error]: 401/403 no autorizado, 426 versión
 * desactualizada, cualquier otra respuesta o un servidor inalcanzable error de servidor.
 */
suspend fun <T> apiCall(call: suspend () -> T): ApiCallState<T> = try {
    ApiCallState.Success(call())
} catch (e: HttpException) {
    val type = when (e.code()) {
        401, 403 -> ApiCallState.ErrorType.AUTHORIZATION
        426 -> ApiCallState.ErrorType.VERSION
        else -> ApiCallState.ErrorType.SERVER
    }
    ApiCallState.Error(ApiCallError(type, e.message()))
} catch (e: IOException) {
    ApiCallState.Error(ApiCallError(ApiCallState.ErrorType.SERVER, e.message ?: e.javaClass.name))
}

fun bearer(token: String) = "Bearer $token"
