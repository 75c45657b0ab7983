/*
 * Room table of messages keyed by a random UUID string stored in column messageId; type defaults
 * to TEXT.
 */
package com.lorretra.antar.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date
import java.util.UUID

@Entity
data class Message(
    @PrimaryKey
    @ColumnInfo(name = "messageId")
    val id: String = UUID.randomUUID().toString(),
    val content: String,
    val time: Date,

    val type: String = "TEXT"
)
