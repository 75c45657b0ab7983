package com.lorretra.antar.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date
import java.util.UUID

@Entity
data class Persona(
    @PrimaryKey
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val color: String,
    val url: String,
    val time: Date,
    val type: String = "DEFAULT",
    val isDeleted: Boolean = false,
    val version: Int = 1,
)
