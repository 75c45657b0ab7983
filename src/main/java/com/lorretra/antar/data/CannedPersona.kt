/*
 * Firebase record for a persona: name, color, deleted flag, and a version defaulting to 1.
 */
package com.lorretra.antar.data

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class CannedPersona (
    var personaId:String?= "",
    var name:String?="",
    var color:String?="",
    var deleted: Boolean = false,
    var version: Int = 1,
)
