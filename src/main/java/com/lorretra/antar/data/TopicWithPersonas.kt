/*
 * Room fills a topic's personas by joining through TopicPersonaCrossRef rows; getTopicWithPersonas
 * and the paged TopicDao queries return this shape.
 */
package com.lorretra.antar.data

import androidx.room.Embedded
import androidx.room.Junction
import androidx.room.Relation

data class TopicWithPersonas(
    @Embedded
    val topic: Topic,
    @Relation(
        parentColumn = "topicId",
        entityColumn = "personaId",
        associateBy = Junction(TopicPersonaCrossRef::class,
            parentColumn = "topicId",
            entityColumn = "personaId")
    )
    val personas: List<Persona>
)
