/*
 * Query result that embeds an attachment and resolves its refId against both Persona.personaId and
 * Message.messageId; whichever does not match stays null.
 */
package com.lorretra.antar.data

import androidx.room.Embedded
import androidx.room.Relation

data class AttachmentWithPersona(
    @Embedded
    val attachment: Attachment,
    @Relation(
        parentColumn = "refId",
        entityColumn = "personaId"
    )
    val persona: Persona?,
    @Relation(
        parentColumn = "refId",
        entityColumn = "messageId"
    )
    val message: Message?
)
