package com.lorretra.antar.data

import java.util.Date
import java.util.UUID

/**
 * Each new Message gets a fresh random UUID unless an id is passed in.
 */
data class Message(
    val id: String = UUID.randomUUID().toString(),
    val content: String,
    val time: Date,

    val type: String = "TEXT"
)
