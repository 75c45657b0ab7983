/*
 * doWork reads the whole store once through readTree, then works through personas before sessions.
 * Each session that is new or changed then gets its persona links and one message per live block.
 * An error from the read is thrown back out of readTree, so doWork ends before it writes anything.
 * Result.success is returned only after every session has been handled.
 */
package com.lorretra.antar.utilities

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.fenvitia.avatarbuilder.AvatarParams
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.lorretra.antar.data.AppDatabase
import com.lorretra.antar.data.Attachment
import com.lorretra.antar.data.AttachmentType
import com.lorretra.antar.data.Block
import com.lorretra.antar.data.BlockAttachments
import com.lorretra.antar.data.CannedPersona
import com.lorretra.antar.data.CannedSession
import com.lorretra.antar.data.Message
import com.lorretra.antar.data.MessageDao
import com.lorretra.antar.data.MessageWithAttachment
import com.lorretra.antar.data.Persona
import com.lorretra.antar.data.SessionPersonas
import com.lorretra.antar.data.SessionType
import com.lorretra.antar.data.Topic
import com.lorretra.antar.data.TopicPersonaCrossRef
import java.util.Date
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Copies the canned sessions of the sample store into the local database as SAMPLE topics.
 * The tree holds the nodes "sessions", "personas", "sessionPersonas", "blocks" and
 * "blockAttachments", each keyed by id. A session or persona is written when it is new or its
 * version is higher than the stored one; one marked deleted is removed (soft, like the app's own
 * delete). A rewritten session loses its old messages and gets its blocks again.
 */
class FetchSamplesDatabaseWorker(context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        val tree = readTree()
        val database = AppDatabase.getInstance(applicationContext)
        val topicDao = database.topicsDao()
        val messageDao = database.messageDao()
        val personaDao = database.personaDao()

        // Children that do not deserialize to a CannedPersona are dropped.
        val cannedPersonas = tree.child("personas").children.mapNotNull { it.getValue(CannedPersona::class.java) }
        // The stored personas are read once, before the loop. Each canned persona is compared with
        // that snapshot.
        val storedPersonas = personaDao.getAll().associateBy { it.id }
        for (canned in cannedPersonas) {
            val stored = storedPersonas[canned.personaId]
            // A write is skipped only when the stored version is at least as high and the deleted
            // flag matches. Example: stored 3 and canned 2 with the same flag are skipped, while
            // canned 4 is written. A changed deleted flag forces a write even when the versions
            // are equal.
            if (stored != null && stored.version >= canned.version && stored.isDeleted == canned.deleted) continue
            // The name falls back to "", and the avatar lookup below uses the same value.
            val name = canned.name ?: ""
            // The avatar URL keeps the stored one if there is one. Otherwise it comes from
            // SeedDatabaseWorker.avatarmap by name, and failing that a random avatar is used. The
            // creation time is likewise kept from the stored row.
            val persona = Persona(
                id = canned.personaId!!,
                name = name,
                color = canned.color ?: "",
                url = stored?.url ?: SeedDatabaseWorker.avatarmap[name] ?: AvatarParams.getRandomAvatarUrl(),
                time = stored?.time ?: Date(),
                type = SessionType.SAMPLE.name,
                isDeleted = canned.deleted,
                version = canned.version
            )
            if (stored == null) personaDao.insertAll(persona) else personaDao.updateAll(persona)
        }

        // Persona links and block attachments are grouped by id, so each session or block looks
        // its entries up directly. Blocks stay a flat list and are filtered per session.
        val sessionPersonas = tree.child("sessionPersonas").children
            .mapNotNull { it.getValue(SessionPersonas::class.java) }.groupBy { it.sessionId }
        val blocks = tree.child("blocks").children.mapNotNull { it.getValue(Block::class.java) }
        val blockAttachments = tree.child("blockAttachments").children
            .mapNotNull { it.getValue(BlockAttachments::class.java) }.groupBy { it.blockId }

        // A session with no sessionId is skipped.
        for (session in tree.child("sessions").children.mapNotNull { it.getValue(CannedSession::class.java) }) {
            val topicId = session.sessionId ?: continue
            val stored = topicDao.getTopic(topicId)
            // A deleted session only gets the soft-delete flag, and its messages are left alone.
            // When the session is absent or already flagged, nothing is written.
            if (session.deleted) {
                if (stored != null && !stored.isDeleted) topicDao.updateAll(stored.copy(isDeleted = true))
                continue
            }
            // A stored topic that is soft-deleted is rewritten whatever its version.
            if (stored != null && stored.version >= session.version && !stored.isDeleted) continue
            // The name is displayName unless that is null or empty, then name, then "". Example:
            // displayName "" with name "Worry" gives "Worry". Both time fields take createdDate.
            val topic = Topic(
                id = topicId,
                name = session.displayName?.ifEmpty { null } ?: session.name ?: "",
                description = session.name ?: "",
                time = session.createdDate,
                updatedTime = session.createdDate,
                type = SessionType.SAMPLE.name,
                version = session.version
            )
            if (stored == null) {
                topicDao.insertAll(topic)
            } else {
                // The old messages go first, the session's blocks are written again below.
                removeMessages(messageDao, topicDao.getTopicWithMessages(topicId)?.messages ?: listOf(), topicId, null)
                topicDao.updateAll(topic)
            }
            // Each SessionPersonas entry holds a list of persona ids. The lists are flattened and
            // one cross-ref is inserted per id.
            sessionPersonas[topicId].orEmpty().flatMap { it.personas }.forEach {
                topicDao.insertAll(TopicPersonaCrossRef(topicId, it))
            }
            // Deleted blocks are skipped. The others are written in the order the store returns
            // them.
            for (block in blocks.filter { it.sessionId == topicId && !it.deleted }) {
                val attachments = blockAttachments[block.blockId].orEmpty().map {
                    // An image attachment carries its id in data, and every other type carries it
                    // in refId. A null type fails at the !!, and an unknown type name makes
                    // valueOf throw.
                    if (it.type == AttachmentType.IMAGE.name) {
                        Attachment(data = it.attachmentId, type = AttachmentType.IMAGE)
                    } else {
                        Attachment(refId = it.attachmentId ?: "", type = AttachmentType.valueOf(it.type!!))
                    }
                }
                // A missing content becomes "". A null or empty type becomes "TEXT". The block's
                // parentId is passed on, so replies are attached under their parent message.
                messageDao.createMessage(
                    Message(block.blockId!!, block.content ?: "", block.createdDate, block.type?.ifEmpty { null } ?: "TEXT"),
                    topicId, attachments, block.parentId
                )
            }
        }
        return Result.success()
    }

    // Replies are removed before the message they answer.
    private fun removeMessages(messageDao: MessageDao, messages: List<MessageWithAttachment>, topicId: String, parentId: String?) {
        // The traversal is depth-first. Each message's children are fetched and removed before the
        // message itself.
        for (message in messages) {
            removeMessages(messageDao, messageDao.getMessageWithChildren(message.message.id)?.children ?: listOf(), topicId, message.message.id)
            messageDao.deleteMessage(message.message, topicId, parentId)
        }
    }

    /**
     * A single-value listener on the root reference delivers the whole tree once, and
     * suspendCoroutine turns that callback into a return value or a thrown exception.
     */
    private suspend fun readTree(): DataSnapshot = suspendCoroutine { continuation ->
        FirebaseDatabase.getInstance().getReference().addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) = continuation.resume(snapshot)
            override fun onCancelled(error: DatabaseError) = continuation.resumeWithException(error.toException())
        })
    }
}
