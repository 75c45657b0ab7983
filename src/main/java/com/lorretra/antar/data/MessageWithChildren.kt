package com.lorretra.antar.data

import androidx.room.Embedded
import androidx.room.Relation

/**
 * Children here carry their own attachments, one nesting level deep.
 */
data class MessageWithChildren(
    @Embedded
    val message: MessageWithAttachment,
    @Relation(parentColumn = "id", entityColumn = "reference")
    val children: List<MessageWithAttachment>
)
