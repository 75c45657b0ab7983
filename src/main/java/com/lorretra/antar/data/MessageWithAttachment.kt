package com.lorretra.antar.data

import androidx.room.Embedded
import androidx.room.Relation

/**
 * Children are plain messages whose reference column equals this message's id.
 */
data class MessageWithAttachment(
    @Embedded
    val message: Message,
    @Relation(parentColumn = "id", entityColumn = "messageId", entity = AttachmentWithPersona::class)
    val attachments: List<AttachmentWithPersona>,
    @Relation(parentColumn = "id", entityColumn = "reference")
    val children: List<Message>
) {
    /**
     * Each accessor returns the first matching attachment in list order, so when several match,
     * the rest are ignored.
     */
    val persona: Persona?
        get() = this.attachments.firstOrNull {
            it.persona != null
        }?.persona
    val image: String?
        get() = this.attachments.firstOrNull {
            it.attachment.type == AttachmentType.IMAGE
        }?.attachment?.data
    val refMessage: Message?
        get() = this.attachments.firstOrNull {
            it.message != null
        }?.message
}
