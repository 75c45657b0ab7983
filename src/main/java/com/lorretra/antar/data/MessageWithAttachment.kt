/*
 * Room relation result that loads a message together with its attachments, joined through
 * MessageAttachmentCrossRef, and its reply messages, then adds shortcuts that read single values
 * out of the attachment list.
 */
package com.lorretra.antar.data

import androidx.room.Embedded
import androidx.room.Junction
import androidx.room.Relation

/**
 * Children are plain messages linked to this message as replies through MessageCrossRef.
 */
data class MessageWithAttachment(
    @Embedded
    val message: Message,
    @Relation(parentColumn = "messageId", entityColumn = "attachmentId", entity = Attachment::class,
        associateBy = Junction(MessageAttachmentCrossRef::class, parentColumn = "messageId", entityColumn = "attachmentId"))
    val attachments: List<AttachmentWithPersona>,
    @Relation(parentColumn = "messageId", entityColumn = "messageId",
        associateBy = Junction(MessageCrossRef::class, parentColumn = "parentId", entityColumn = "messageId"))
    val children: List<Message>
) {
    /**
     * Each shortcut returns the value from the first matching attachment in list order, or null
     * when the list is empty or nothing matches, so later matches are ignored.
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
