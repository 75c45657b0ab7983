package com.lorretra.antar.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date
import java.util.UUID

/**
 * A random UUID becomes the primary key when no id is supplied.
 */
@Entity
data class Tag(
    @PrimaryKey
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val color: String,
    val time: Date,
)
