/*
 * Room join table linking messages to attachments; the composite key allows each pair once.
 */
package com.lorretra.antar.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey

/**
 * Deleting a message or an attachment cascades to remove the rows that reference it.
 */
@Entity(
    primaryKeys = ["messageId", "attachmentId"],
    foreignKeys = [
        ForeignKey(entity = Message::class, parentColumns = ["messageId"], childColumns = ["messageId"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = Attachment::class, parentColumns = ["attachmentId"], childColumns = ["attachmentId"], onDelete = ForeignKey.CASCADE)
    ]
)
data class MessageAttachmentCrossRef(
    @ColumnInfo(index = true) val attachmentId: String,
    val messageId: String
)
