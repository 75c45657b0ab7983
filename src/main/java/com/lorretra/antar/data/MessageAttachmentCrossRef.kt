package com.lorretra.antar.data

/**
 * Links one attachment to one message by id; both ids are required.
 */
data class MessageAttachmentCrossRef(
    val attachmentId: String,
    val messageId: String
)
