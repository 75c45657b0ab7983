/*
 * Holds a session id and its persona strings for Firebase mapping, which ignores extra fields.
 */
package com.lorretra.antar.data

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class SessionPersonas(
    var sessionId: String? = "",
    var personas: List<String> = listOf(),
)
