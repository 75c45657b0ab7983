/*
 * Defines the Room row for a topic; its deletion flag and update time drive the filtering and
 * ordering in TopicDao.
 */
package com.lorretra.antar.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date
import java.util.UUID

/**
 * Each new Topic gets a random UUID key unless one is passed in.
 */
@Entity
data class Topic(
    @PrimaryKey
    @ColumnInfo(name = "topicId")
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val description: String,
    @ColumnInfo(name = "createdAt")
    val time: Date,
    val isDeleted: Boolean = false,
    @ColumnInfo(name = "updatedAt")
    val updatedTime: Date = Date(),
    val type: String = "USER",
    val version: Int = 1
)
