/*
 * Links a block to an attachment by id, with a type string.
 */
package com.lorretra.antar.data

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class BlockAttachments(
    var blockId:String?= "",
    var attachmentId:String?="",
    var type:String?="",
)
