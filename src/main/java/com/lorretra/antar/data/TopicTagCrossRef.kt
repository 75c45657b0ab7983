/*
 * Room join row linking a topic to a tag; each pair is stored once.
 */
package com.lorretra.antar.data

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(primaryKeys = ["topicId", "tagId"])
data class TopicTagCrossRef(
    val topicId: String,
    @ColumnInfo(index = true)val tagId: String
)
