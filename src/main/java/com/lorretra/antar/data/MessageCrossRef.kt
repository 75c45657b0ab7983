/*
 * Room table pairing a parent id with a message id, each pair once.
 */
package com.lorretra.antar.data

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(primaryKeys = ["parentId", "messageId"])
data class MessageCrossRef(
    val parentId: String,
    @ColumnInfo(index = true) val messageId: String
)
