/*
 * Room entity for an attachment row: a typed link from refId to another record, indexed on refId.
 * New instances get a random UUID string id and the current time.
 */
package com.lorretra.antar.data

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.Relation

import java.util.Date
import java.util.UUID

@Entity(
    indices = [Index(value = ["refId"])]
)
@Keep
data class Attachment (
    @PrimaryKey(autoGenerate = false)
    @ColumnInfo("attachmentId")
    val id: String = UUID.randomUUID().toString(),
    @ColumnInfo(name = "data")
    val data: String? = "",
    @ColumnInfo(name = "refId")
    val refId: String = "",
    @ColumnInfo(name = "type")
    val type: AttachmentType,
    @ColumnInfo(name = "createdAt")
    val time: Date = Date()
) {
    @Ignore
    @Relation(
        parentColumn = "refId",
        entityColumn = "personaId"
    )
    var persona: Persona? = null
    @Ignore
    var images = listOf<Any>()

}
