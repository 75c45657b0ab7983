/*
 * Firebase session record; createdDate defaults to when the object is built, and version defaults
 * to 1.
 */
package com.lorretra.antar.data

import com.google.firebase.database.IgnoreExtraProperties
import java.util.Date

@IgnoreExtraProperties
data class CannedSession(
    var sessionId: String? = "",
    var name: String? = "",
    var displayName: String? = "",
    val createdDate: Date = Date(),
    val deleted: Boolean = false,
    val version: Int = 1,
)
