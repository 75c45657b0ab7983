/*
 * Room join row linking a topic to a message; each pair is stored once.
 */
package com.lorretra.antar.data

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(primaryKeys = ["topicId", "messageId"])
data class TopicMessageCrossRef(
    val topicId: String,
    @ColumnInfo(index = true)val messageId: String
)
