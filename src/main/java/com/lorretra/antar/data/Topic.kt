package com.lorretra.antar.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date
import java.util.UUID

/**
 * Soft deletion sets isDeleted and keeps the row; updatedTime orders listings newest first.
 */
@Entity(tableName = "topics")
data class Topic(
    @PrimaryKey
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val description: String,
    val time: Date,
    val isDeleted: Boolean = false,
    val updatedTime: Date = Date(),
    val type: String = "USER",
    val version: Int = 1
)
