/*
 * Room DAO giving blocking reads and batch writes of Persona rows.
 */
package com.lorretra.antar.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface PersonaDao {
    /**
     * Returns every row, including those with isDeleted set, because the query applies no filter.
     */
    @Query("SELECT * FROM persona")
    fun getAll(): List<Persona>

    @Query("SELECT * FROM persona WHERE personaId = :id")
    fun getPersona(id: String): Persona

    @Insert
    fun insertAll(vararg personas: Persona)

    @Update
    fun updateAll(vararg personas: Persona)
}
