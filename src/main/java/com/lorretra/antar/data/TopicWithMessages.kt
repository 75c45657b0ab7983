/*
 * Room loads a topic with its messages through TopicMessageCrossRef rows. Entity names the Message
 * table because each list element is a MessageWithAttachment wrapper.
 */
package com.lorretra.antar.data

import androidx.room.Embedded
import androidx.room.Junction
import androidx.room.Relation

data class TopicWithMessages(
    @Embedded
    val topic: Topic,
    @Relation(
        parentColumn = "topicId",
        entityColumn = "messageId", entity = Message::class,
        associateBy = Junction(TopicMessageCrossRef::class,
            parentColumn = "topicId",
            entityColumn = "messageId")
    )
    val messages: List<MessageWithAttachment>
)
