/*
 * Declares Room reads and writes for topics and their persona links. Lookups by id ignore the
 * deletion flag, while the list, search and getAll queries keep only rows with isDeleted = 0. The
 * paged queries return the most recently updated first, with personas loaded in one transaction.
 */
package com.lorretra.antar.data

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

@Dao
interface TopicDao {
    @Query("SELECT * FROM Topic WHERE topicId = :id")
    fun getTopic(id: String): Topic?

    @Transaction
    @Query("SELECT * FROM Topic WHERE topicId = :topicId")
    fun getTopicWithMessages(topicId: String): TopicWithMessages

    @Transaction
    @Query("SELECT * FROM Topic WHERE topicId = :topicId")
    fun getTopicWithPersonas(topicId: String): TopicWithPersonas

    @Transaction
    @Query("SELECT * FROM Topic WHERE isDeleted = 0 ORDER BY updatedAt DESC")
    fun getAllTopicWithPersonas(): DataSource.Factory<Int, TopicWithPersonas>

    /**
     * The term goes to LIKE as given, so callers add any % wildcards themselves; for example,
     * "%tea%" matches a name or description containing tea.
     */
    @Transaction
    @Query("SELECT * FROM Topic WHERE (name LIKE :term OR description LIKE :term) AND isDeleted = 0" +
            " ORDER BY updatedAt DESC")
    fun searchTopic(term: String) : DataSource.Factory<Int, TopicWithPersonas>

    @Query("SELECT * FROM Topic WHERE isDeleted = 0")
    fun getAll(): List<Topic>

    @Insert
    fun insertAll(vararg topics: Topic)

    @Update
    fun updateAll(vararg topics: Topic)

    @Delete
    fun deleteAll(vararg topics: Topic)

    @Insert
    fun insertAll(vararg topicPersonaCrossRef: TopicPersonaCrossRef)

    @Delete
    fun deleteAll(vararg topicPersonaCrossRef: TopicPersonaCrossRef)
}
