/*
 * Room pairs a topic with the tags linked through TopicTagCrossRef, matching each junction topicId
 * to the topic and tagId to a tag.
 */
package com.lorretra.antar.data

import androidx.room.Embedded
import androidx.room.Junction
import androidx.room.Relation

data class TopicWithTags(
    @Embedded
    val topic: Topic,
    @Relation(
        parentColumn = "topicId",
        entityColumn = "tagId",
        associateBy = Junction(TopicTagCrossRef::class,
            parentColumn = "topicId",
            entityColumn = "tagId")
    )
    val tags: List<Tag>
)
