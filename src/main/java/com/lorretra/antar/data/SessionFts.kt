package com.lorretra.antar.data

import androidx.room.Entity
import androidx.room.Fts4

/**
 * Full-text index over the Session table's name column, kept in sync by Room.
 */
@Fts4(contentEntity = Session::class)
@Entity(tableName = "session_fts")
data class SessionFts(
    val name: String
)
