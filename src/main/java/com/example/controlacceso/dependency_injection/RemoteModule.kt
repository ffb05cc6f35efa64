package com.example.controlacceso.dependency_injection

import com.example.controlacceso.remote.service.AccessService
import com.example.controlacceso.remote.service.SecurityService
import com.example.controlacceso.util.URL
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.koin.core.module.Module
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Servicios remotos. Cada llamada lleva su url completa, armada al momento con la dirección del
 * servidor configurada, así que la base de Retrofit nunca se usa.
 */
fun remoteModule(): Module = module {
    single {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }
    single {
        Retrofit.Builder()
            .baseUrl(URL.BASE_URL)
            .client(get())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
    single { get<Retrofit>().create(SecurityService::class.java) }
    single { get<Retrofit>().create(AccessService::class.java) }
}
