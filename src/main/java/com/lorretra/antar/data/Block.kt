/*
 * Content block record for Firebase Realtime Database, linked to a session and optionally to a
 * parent.
 */
package com.lorretra.antar.data

import com.google.firebase.database.IgnoreExtraProperties
import java.util.Date

@IgnoreExtraProperties
data class Block (
    var blockId:String?= "",
    var sessionId:String?="",
    var content:String?="",
    var type:String?="",
    val createdDate: Date = Date(),
    val deleted: Boolean = false,

    val parentId: String? = null,
)
