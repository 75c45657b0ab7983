/*
 * FTS4 index over Message content, kept in sync by Room.
 */
package com.lorretra.antar.data

import androidx.room.Entity
import androidx.room.Fts4

@Fts4(contentEntity = Message::class)
@Entity(tableName = "messageFts")
data class MessageFts(val content: String)
