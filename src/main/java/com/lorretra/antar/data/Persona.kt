/*
 * Room entity for a persona whose id defaults to a fresh random UUID string; url is stored in the
 * avatar column and time in createdAt.
 */
package com.lorretra.antar.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date
import java.util.UUID

@Entity
data class Persona(
    @PrimaryKey
    @ColumnInfo(name = "personaId")
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val color: String,
    @ColumnInfo(name = "avatar")
    val url: String,
    @ColumnInfo(name = "createdAt")
    val time: Date,
    val type: String = "DEFAULT",
    val isDeleted: Boolean = false,
    val version: Int = 1,
)
