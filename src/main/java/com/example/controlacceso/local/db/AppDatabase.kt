/*
 * Defines the Room database for the Access and LogEntry tables and a Koin module that builds it
 * once and exposes both DAOs from that instance.
 */
package com.example.controlacceso.local.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

@Database(entities = [Access::class, LogEntry::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun accessDao(): AccessDao
    abstract fun logDao(): LogDao
}

/**
 * androidContext() is used here, so Koin must be given the Android context before this module is
 * resolved.
 */
val localModule = module {
    single {
        Room.databaseBuilder(androidContext(), AppDatabase::class.java, "control_acceso.db").build()
    }
    single { get<AppDatabase>().accessDao() }
    single { get<AppDatabase>().logDao() }
}
