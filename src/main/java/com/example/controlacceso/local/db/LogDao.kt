/*
 * Room access to the logs table: insert one entry, read all in id order, and delete a given batch.
 */
package com.example.controlacceso.local.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface LogDao {
    @Insert
    suspend fun insert(log: LogEntry)

    @Query("SELECT * FROM logs ORDER BY id")
    suspend fun all(): List<LogEntry>

    @Delete
    suspend fun delete(logs: List<LogEntry>)
}
