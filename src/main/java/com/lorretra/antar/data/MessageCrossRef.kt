package com.lorretra.antar.data

/**
 * Links a message to its parent by id; both ids are required.
 */
data class MessageCrossRef(
    val parentId: String,
    val messageId: String
)
