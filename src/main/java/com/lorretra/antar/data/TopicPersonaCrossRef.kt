/*
 * Room join row linking a topic to a persona; each pair is stored once.
 */
package com.lorretra.antar.data

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(primaryKeys = ["topicId", "personaId"])
data class TopicPersonaCrossRef(
    val topicId: String,
    @ColumnInfo(index = true) val personaId: String
)
