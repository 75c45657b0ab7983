/*
 * Room DAO with blocking reads of all tags or one by tagId, plus a batch insert.
 */
package com.lorretra.antar.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface TagDao {
    @Query("SELECT * FROM tag")
    fun getAll(): List<Tag>

    @Query("SELECT * FROM tag WHERE tagId = :id")
    fun getTag(id: String): Tag

    @Insert
    fun insertAll(vararg tag: Tag)
}
