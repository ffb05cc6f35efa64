/*
 * Room access to the accesos table: bulk insert, update, lookup by entry code, rows still pending
 * upload, and Flow queries that emit again when the table changes.
 */
package com.example.controlacceso.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.controlacceso.local.dtos.SpectacleDTO
import kotlinx.coroutines.flow.Flow

@Dao
interface AccessDao {
    /**
     * REPLACE overwrites any stored row with the same codigoIngreso, including its pendiente flag.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(accesses: List<Access>)

    @Update
    suspend fun update(access: Access)

    @Query("SELECT * FROM accesos WHERE codigoIngreso = :code")
    suspend fun find(code: String): Access?

    @Query("SELECT * FROM accesos WHERE pendiente = 1")
    suspend fun pending(): List<Access>

    @Query("SELECT COUNT(*) FROM accesos WHERE estado = :state")
    fun countByState(state: String): Flow<Int>

    /**
     * The CASE counts only rows in the given state, so a function with none still appears with
     * entradas 0.
     */
    @Query(
        "SELECT espectaculo, funcion, SUM(CASE WHEN estado = :state THEN 1 ELSE 0 END) AS entradas " +
            "FROM accesos GROUP BY espectaculo, funcion ORDER BY espectaculo, funcion"
    )
    fun spectacles(state: String): Flow<List<SpectacleDTO>>
}
