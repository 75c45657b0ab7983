/*
 * Loads a message with one level of replies, each as a MessageWithAttachment, selecting children
 * through MessageCrossRef rows whose parentId equals this messageId.
 */
package com.lorretra.antar.data

import androidx.room.Embedded
import androidx.room.Junction
import androidx.room.Relation

data class MessageWithChildren(
    @Embedded
    val message: MessageWithAttachment,
    @Relation(parentColumn = "messageId", entityColumn = "messageId", entity = Message::class,
        associateBy = Junction(MessageCrossRef::class, parentColumn = "parentId", entityColumn = "messageId"))
    val children: List<MessageWithAttachment>
)
