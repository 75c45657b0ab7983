/*
 * Gives Room access to messages, their reply and topic links, and their attachments. Read queries
 * return single rows, relation wrappers or, for full-text search, a paged source. createMessage
 * and deleteMessage each run in one transaction and pair the message row with one link row: a
 * MessageCrossRef to a parent or a TopicMessageCrossRef to the topic. So deleteMessage must be
 * given the same parentId that was used when the message was created. attachMessage stores
 * attachments and their cross-refs through the REPLACE inserts below.
 */
package com.lorretra.antar.data

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

@Dao
abstract class MessageDao {

    @Transaction
    @Query("SELECT * FROM message")
    abstract fun getAll(): List<Message>

    /**
     * Returns only persona attachments linked to at least one message, newest first; DISTINCT keeps
     * an attachment linked many times from repeating.
     */
    @Transaction
    @Query("SELECT * FROM attachment WHERE type = 'PERSONA' AND attachmentId IN (SELECT DISTINCT(attachmentId) FROM MessageAttachmentCrossRef) ORDER BY createdAt DESC")
    abstract fun getAllUsedPersonas(): List<Attachment>

    /**
     * The term uses FTS MATCH syntax; hits are joined back to message by equal content text, and
     * the paging keys are Int positions.
     */
    @Transaction
    @Query("SELECT * FROM messageFts JOIN message ON message.content = messageFts.content WHERE messageFts.content MATCH :term")
    abstract fun searchMessages(term: String): DataSource.Factory<Int, MessageWithAttachment>

    /**
     * Returns null when no message has the id.
     */
    @Transaction
    @Query("SELECT * FROM message WHERE messageId = :id")
    abstract fun getMessage(id: String): Message?

    @Transaction
    @Query("SELECT * FROM message WHERE messageId = :id")
    abstract fun getMessageWithAttachment(id: String): MessageWithAttachment?

    @Transaction
    @Query("SELECT message.* FROM MessageCrossRef JOIN message ON message.messageId=MessageCrossRef.parentId WHERE parentId = :id")
    abstract fun getMessageWithChildren(id: String): MessageWithChildren?

    @Transaction
    @Query("SELECT * FROM message WHERE messageId IN (SELECT parentId FROM MessageCrossRef WHERE messageId = :id)")
    abstract fun getParentMessage(id: String): MessageWithAttachment?

    // A reply is linked to its parent message, otherwise the message is linked to the topic.
    @Transaction
    open fun createMessage(message: Message, topicId: String, attachments: List<Attachment>, parentId: String? = null) {
        // With REPLACE, creating a message whose id already exists overwrites that row.
        insertAll(message)
        if (parentId != null) {
            insertAll(MessageCrossRef(parentId, message.id))
        } else {
            insertAll(TopicMessageCrossRef(topicId, message.id))
        }
        attachMessage(attachments, message)
    }

    /**
     * Removes only the link row chosen by parentId and the message row itself; attachments and
     * their cross-refs stay.
     */
    @Transaction
    open fun deleteMessage(message: Message, topicId: String, parentId: String?) {
        if (parentId != null) {
            deleteAll(MessageCrossRef(parentId, message.id))
        } else {
            deleteAll(TopicMessageCrossRef(topicId, message.id))
        }
        deleteAll(message)
    }

    /**
     * REPLACE drops any row with a clashing key and inserts the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAll(vararg messages: Message)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAll(vararg messageCrossRef: MessageCrossRef)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAll(vararg topicMessageCrossRef: TopicMessageCrossRef)

    @Delete
    abstract fun deleteAll(vararg messages: Message)

    @Update
    abstract fun updateAll(vararg messages: Message)

    @Delete
    abstract fun deleteAll(vararg messageCrossRef: MessageCrossRef)

    @Delete
    abstract fun deleteAll(vararg topicMessageCrossRef: TopicMessageCrossRef)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAll(vararg attachment: Attachment)

    @Update
    abstract fun updateAll(vararg attachment: Attachment)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAll(vararg messageAttachmentCrossRef: MessageAttachmentCrossRef)

    open fun attachMessage(attachments: List<Attachment>, message: Message) {
        insertAll(*attachments.toTypedArray())
        for (attachment in attachments) {
            insertAll(MessageAttachmentCrossRef(attachment.id, message.id))
        }
    }
}
