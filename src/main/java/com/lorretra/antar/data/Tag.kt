/*
 * Room entity for a tag whose id defaults to a random UUID string; id is stored as tagId and time
 * as createdAt.
 */
package com.lorretra.antar.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date
import java.util.UUID

@Entity
data class Tag(
    @PrimaryKey
    @ColumnInfo(name = "tagId")
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val color: String,
    @ColumnInfo(name = "createdAt")
    val time: Date,
)
