/*
 * Gathers topic, message, persona and tag storage behind one object, mostly by forwarding each
 * call straight to the matching DAO. Beyond forwarding, it soft-deletes topics, sorts message
 * lists by time, walks a message's chain of parents, picks recently used personas and swaps the
 * persona attachment on a message. Callers get one shared instance through getInstance, which
 * builds it on first use.
 */
package com.lorretra.antar.data

import androidx.paging.DataSource
import com.lorretra.antar.utilities.DEFAULT_PERSONA_ID_KEY
import com.lorretra.antar.utilities.PreferenceHelper
import java.util.Date

class MessageRepository private constructor(
    private val topicDao: TopicDao,
    private val messageDao: MessageDao,
    private val personaDao: PersonaDao,
    private val tagDao: TagDao
) {

    suspend fun createTag(tag: Tag) = tagDao.insertAll(tag)

    suspend fun createTopic(topic: Topic) = topicDao.insertAll(topic)
    suspend fun updateTopic(topic: Topic) = topicDao.updateAll(topic)
    /**
     * The topic row is kept rather than removed: only isDeleted is set and updatedTime is stamped
     * with the current time, through the ordinary update call.
     */
    suspend fun deleteTopic(topic: Topic) =
        topicDao.updateAll(topic.copy(isDeleted = true, updatedTime = Date()))

    suspend fun createTopicPersonaJoin(topicPersonaCrossRef: TopicPersonaCrossRef) =
        topicDao.insertAll(topicPersonaCrossRef)

    suspend fun getAllTopics() = topicDao.getAll()
    suspend fun getTopic(topicId: String) = topicDao.getTopic(topicId)
    suspend fun getTopicWithPersonas(topicId: String) = topicDao.getTopicWithPersonas(topicId)
    fun getAllTopicsWithPersonas(): DataSource.Factory<Int, TopicWithPersonas> =
        topicDao.getAllTopicWithPersonas()


    suspend fun createMessage(
        message: Message,
        topicId: String,
        attachments: List<Attachment>,
        parentId: String?
    ) =
        messageDao.createMessage(message, topicId, attachments, parentId)

    suspend fun updateMessage(message: Message) = messageDao.updateAll(message)
    suspend fun deleteMessage(message: Message, topicId: String, parentId: String?) =
        messageDao.deleteMessage(message, topicId, parentId)

    suspend fun getMessage(messageId: String) = messageDao.getMessage(messageId)
    suspend fun getAllMessagesForTopic(
        topicId: String,
        sortDescending: Boolean = true
    ): List<MessageWithAttachment> =
        topicDao.getTopicWithMessages(topicId).messages.let {
            if (sortDescending) {
                it.sortedByDescending { messageWithAttachment -> messageWithAttachment.message.time }
            } else {
                it.sortedBy { messageWithAttachment -> messageWithAttachment.message.time }
            }
        }

    suspend fun getAllMessagesForParent(
        parentId: String,
        sortDescending: Boolean = true
    ): List<MessageWithAttachment> =
        (messageDao.getMessageWithChildren(parentId)?.children ?: listOf()).let {
            if (sortDescending) {
                it.sortedByDescending { messageWithAttachment -> messageWithAttachment.message.time }
            } else {
                it.sortedBy { messageWithAttachment -> messageWithAttachment.message.time }
            }
        }

    // Walks up the parent chain and returns it oldest first, ending with the message itself
    suspend fun getAllParents(messageId: String) =
        mutableListOf<MessageWithAttachment>().apply {
            // If the message itself is not found, nothing is added and the result is an empty
            // list.
            val message = messageDao.getMessageWithAttachment(messageId)
            if (message != null) {
                add(message)
                var parentMessage = messageDao.getParentMessage(messageId)
                if (parentMessage != null) {
                    add(parentMessage)
                }
                // The list is built newest to oldest and reversed at the end; for C whose parent
                // is B whose parent is A, it collects [C, B, A] and returns [A, B, C]. The loop
                // ends on the first null parent.
                while (parentMessage != null) {
                    parentMessage = messageDao.getParentMessage(parentMessage.message.id)
                    if (parentMessage != null) {
                        add(parentMessage)
                    }
                }
            }
        }.toList().reversed()

    suspend fun createPersona(persona: Persona) = personaDao.insertAll(persona)
    suspend fun updatePersona(persona: Persona) = personaDao.updateAll(persona)
    suspend fun getPersona(personaId: String) = personaDao.getPersona(personaId)
    suspend fun getAllPersonas() = personaDao.getAll()

    /**
     * distinctBy keeps the first entry per refId in DAO order, the default persona id from
     * preferences is dropped, at most six remain, and each is then loaded with its own getPersona
     * call.
     */
    suspend fun getRecentlyUsedPersonas() = messageDao.getAllUsedPersonas()
        .distinctBy { it.refId }
        .filter {
            it.refId != PreferenceHelper.getString(DEFAULT_PERSONA_ID_KEY, "")
        }.take(6)
        .map { personaDao.getPersona(it.refId) }

    fun searchMessage(query: String) = messageDao.searchMessages(query)

    fun searchTopic(query: String) = topicDao.searchTopic(query)

    fun updateMessagePersona(message: MessageWithAttachment, personaId: String) {
        // Only the first PERSONA attachment is rewritten, by copying it with the new refId. A new
        // attachment is created only when the message has none.
        val attachment = message.attachments.firstOrNull {
            it.attachment.type == AttachmentType.PERSONA
        }
        if (attachment != null) {
            updateAttachment(attachment.attachment.copy(refId = personaId))
        } else {
            messageDao.attachMessage(
                listOf(Attachment(refId = personaId, type = AttachmentType.PERSONA)),
                message.message
            )
        }
    }

    fun updateAttachment(attachment: Attachment) {
        messageDao.updateAll(attachment)
    }

    fun removePersona(topicId: String, personaId: String) {
        // Deletes only the link between topic and persona; the persona row itself is left in
        // place.
        topicDao.deleteAll(TopicPersonaCrossRef(topicId, personaId))
    }

    companion object {
        @Volatile
        private var instance: MessageRepository? = null

        fun getInstance(
            topicDao: TopicDao,
            messageDao: MessageDao,
            personaDao: PersonaDao,
            tagDao: TagDao
        ) = instance ?: synchronized(this) {
            instance ?: MessageRepository(
                topicDao,
                messageDao,
                personaDao,
                tagDao
            ).also { instance = it }
        }
    }
}
