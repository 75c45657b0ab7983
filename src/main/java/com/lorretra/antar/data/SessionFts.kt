package com.lorretra.antar.data

import androidx.room.Entity
import androidx.room.Fts4

/**
 * Full-text index over the Topic table's name column, kept in sync by Room.
 */
@Fts4(contentEntity = Topic::class)
@Entity(tableName = "sessionFts")
data class SessionFts(
    val name: String
)
