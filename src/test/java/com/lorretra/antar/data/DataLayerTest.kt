/*
 * Robolectric tests of the Room data layer, driven through MessageRepository. They cover first-run
 * seeding, upgrading a hand-built version 1 database, messages with attachments and reply chains,
 * the recently used personas query, and prefix search alongside soft deletion. Every test starts
 * from AppTestSupport.reset(). Repository suspend calls run on Dispatchers.IO through runBlocking.
 * Paged queries are read by turning their DataSource.Factory into a LimitOffsetDataSource and
 * loading its first rows. Tests that need the default persona call seeded() first, because seeding
 * writes that persona's id to preferences from a worker rather than inline.
 */
package com.lorretra.antar.data

import android.database.sqlite.SQLiteDatabase
import androidx.paging.DataSource
import androidx.room.paging.LimitOffsetDataSource
import com.lorretra.antar.AppTestSupport
import com.lorretra.antar.R
import com.lorretra.antar.utilities.DEFAULT_PERSONA_ID_KEY
import com.lorretra.antar.utilities.PreferenceHelper
import com.lorretra.antar.utilities.SeedDatabaseWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    /**
     * A getter rather than a stored value, so each access reads AppTestSupport.context as it is
     * after the latest reset.
     */
    private val context get() = AppTestSupport.context

    @Before
    fun setUp() = AppTestSupport.reset()

    /**
     * Blocks the test thread until the suspend block finishes on the IO dispatcher, so database
     * work stays off the main thread and the caller gets the block's result directly.
     */
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /**
     * Builds the repository from whatever database AppTestSupport hands out at call time, so the
     * migration test must write its file before calling this.
     */
    private fun repository(): MessageRepository = AppTestSupport.database().let {
        MessageRepository.getInstance(it.topicsDao(), it.messageDao(), it.personaDao(), it.tagDao())
    }

    /**
     * The cast throws ClassCastException if the factory builds any other DataSource type;
     * loadRange starts at position 0 and reads at most 100 rows, which is enough for these tests.
     */
    private fun <T> DataSource.Factory<Int, T>.all() = (create() as LimitOffsetDataSource<T>).loadRange(0, 100)

    /** Opens a fresh database and waits until the seeding worker has stored the default persona id. */
    private fun seeded(): List<Persona> {
        // The result is thrown away; this call only forces the database open so that seeding
        // starts.
        io { AppTestSupport.database().personaDao().getAll() }
        // Polls at most 100 times, idling background work by one step each time while the default
        // persona id is still missing; once the key is present the remaining rounds do nothing.
        repeat(100) { if (PreferenceHelper.getString(DEFAULT_PERSONA_ID_KEY, null) == null) AppTestSupport.idle(1) }
        // Reads again after seeding so the list includes the seeded rows.
        return io { AppTestSupport.database().personaDao().getAll() }
    }

    @Test
    fun freshDatabaseIsSeededWithNamedPersonas() {
        val personas = seeded()
        assertEquals(22, personas.size)
        val love = personas.single { it.name == "Love" }
        // The seeded colour is the string value of the colour resource, so the comparison reads
        // the resource as a string rather than as an int.
        assertEquals(context.resources.getString(R.color.love), love.color)
        assertEquals(SeedDatabaseWorker.avatarmap["Love"], love.url)
        // The default persona is found by its localized name, and its id must match the one the
        // worker stored in preferences.
        val default = personas.single { it.name == context.getString(R.string.persona_default) }
        assertEquals(default.id, PreferenceHelper.getString(DEFAULT_PERSONA_ID_KEY, null))
    }

    @Test
    fun versionOneDatabaseOpensAtVersionEightWithItsRows() {
        // Room opens this same file by name; the parent directory may not exist yet in a fresh
        // test environment.
        val path = context.getDatabasePath("antar.db").apply { parentFile!!.mkdirs() }
        // Builds the version 1 schema with plain SQLite, outside Room, so Room has to run its
        // migrations when it opens the file. Note the v1 Persona table has no url column and Topic
        // has no type column.
        SQLiteDatabase.openOrCreateDatabase(path, null).apply {
            listOf(
                "CREATE TABLE Topic (topicId TEXT NOT NULL, name TEXT NOT NULL, description TEXT NOT NULL, createdAt INTEGER NOT NULL, isDeleted INTEGER NOT NULL, updatedAt INTEGER NOT NULL, PRIMARY KEY(topicId))",
                "CREATE TABLE Persona (personaId TEXT NOT NULL, name TEXT NOT NULL, color TEXT NOT NULL, createdAt INTEGER NOT NULL, PRIMARY KEY(personaId))",
                "CREATE TABLE Message (messageId TEXT NOT NULL, content TEXT NOT NULL, time INTEGER NOT NULL, personaId TEXT, PRIMARY KEY(messageId))",
                "CREATE TABLE Tag (tagId TEXT NOT NULL, name TEXT NOT NULL, color TEXT NOT NULL, createdAt INTEGER NOT NULL, PRIMARY KEY(tagId))",
                "CREATE TABLE TopicMessageCrossRef (topicId TEXT NOT NULL, messageId TEXT NOT NULL, PRIMARY KEY(topicId, messageId))",
                "CREATE INDEX index_TopicMessageCrossRef_messageId ON TopicMessageCrossRef (messageId)",
                "CREATE TABLE TopicPersonaCrossRef (topicId TEXT NOT NULL, personaId TEXT NOT NULL, PRIMARY KEY(topicId, personaId))",
                "CREATE INDEX index_TopicPersonaCrossRef_personaId ON TopicPersonaCrossRef (personaId)",
                "CREATE TABLE MessageCrossRef (parentId TEXT NOT NULL, messageId TEXT NOT NULL, PRIMARY KEY(parentId, messageId))",
                "CREATE INDEX index_MessageCrossRef_messageId ON MessageCrossRef (messageId)",
                "INSERT INTO Topic VALUES ('t1', 'Old session', '', 1000, 0, 2000)",
                "INSERT INTO Persona VALUES ('p1', 'Love', '#ff0000', 1000), ('p2', 'Mine', '#00ff00', 1000)",
                "INSERT INTO Message VALUES ('m1', 'hello', 1000, 'p1'), ('m2', 'a reply', 2000, 'p2')",
                "INSERT INTO TopicMessageCrossRef VALUES ('t1', 'm1')",
                "INSERT INTO TopicPersonaCrossRef VALUES ('t1', 'p1')",
                "INSERT INTO MessageCrossRef VALUES ('m1', 'm2')"
            ).forEach { execSQL(it) }
            // Sets SQLite's user_version, which Room reads to pick the starting point of its
            // migration path.
            version = 1
            // Closes the file so Room can open it and upgrade it.
            close()
        }
        val repository = repository()
        // Opening the readable database runs the migrations from 1 through to 8.
        assertEquals(8, io { AppTestSupport.database().openHelper.readableDatabase.version })
        val topic = io { repository.getTopic("t1") }!!
        // A migrated topic gets type USER even though version 1 had no type column.
        assertEquals("Old session" to "USER", topic.name to topic.type)
        assertEquals(listOf("p1"), io { repository.getTopicWithPersonas("t1").personas.map { it.id } })
        val messages = io { repository.getAllMessagesForTopic("t1") }
        assertEquals("hello", messages.single().message.content)
        assertEquals("Love", messages.single().persona!!.name)
        // The migrated persona Love gains the avatar url from avatarmap, although its v1 row had
        // no url column.
        assertEquals(SeedDatabaseWorker.avatarmap["Love"], messages.single().persona!!.url)
        // The v1 MessageCrossRef row (parent m1, child m2) must come back as m1's only reply.
        val reply = io { repository.getAllMessagesForParent("m1") }.single()
        assertEquals("a reply" to "Mine", reply.message.content to reply.persona!!.name)
    }

    @Test
    fun topicMessagesCarryAttachmentsRepliesAndParents() {
        val persona = seeded().first { it.name == "Love" }
        val repository = repository()
        val topic = Topic(name = "Session", description = "", time = Date())
        io { repository.createTopic(topic) }
        // Message ids exist before insertion: first.id is used below as an attachment reference
        // before first is stored.
        val first = Message(content = "first", time = Date(1000))
        val image = Message(content = "", time = Date(2000))
        val ref = Message(content = "see first", time = Date(3000))
        // A lambda, so each message gets its own Attachment instance rather than sharing one.
        val personaAttachment = { Attachment(refId = persona.id, type = AttachmentType.PERSONA) }
        io {
            repository.createMessage(first, topic.id, listOf(personaAttachment()), null)
            repository.createMessage(image, topic.id, listOf(Attachment(data = "/img.png", type = AttachmentType.IMAGE), personaAttachment()), null)
            repository.createMessage(ref, topic.id, listOf(Attachment(refId = first.id, type = AttachmentType.MESSAGE)), null)
        }
        // The times 1000, 2000 and 3000 fix the expected order first, image, reference.
        val messages = io { repository.getAllMessagesForTopic(topic.id, false) }
        assertEquals(listOf("first", "", "see first"), messages.map { it.message.content })
        assertEquals("Love", messages[0].persona!!.name)
        // An IMAGE attachment's data comes back as the message's image, next to the persona from
        // the PERSONA attachment.
        assertEquals("/img.png" to "Love", messages[1].image to messages[1].persona!!.name)
        assertEquals(first, messages[2].refMessage)
        // The reference message carries only a MESSAGE attachment, so it has no persona.
        assertNull(messages[2].persona)

        val reply = Message(content = "reply", time = Date(4000))
        val replyToReply = Message(content = "deeper", time = Date(5000))
        io {
            repository.createMessage(reply, topic.id, listOf(), first.id)
            repository.createMessage(replyToReply, topic.id, listOf(), reply.id)
        }
        // Only direct children count: replyToReply hangs under reply, not under first.
        assertEquals(listOf(reply), io { repository.getAllMessagesForParent(first.id) }.map { it.message })
        assertEquals(listOf<Message>(), io { repository.getAllMessagesForParent(replyToReply.id) }.map { it.message })
        // The chain comes back from the root down to and including the message asked about.
        assertEquals(listOf(first, reply, replyToReply), io { repository.getAllParents(replyToReply.id) }.map { it.message })
        // Still three after two replies were added to the same topic, so replies are left out of
        // the topic's message list.
        assertEquals(3, io { repository.getAllMessagesForTopic(topic.id) }.size)
    }

    @Test
    fun recentlyUsedPersonasLeaveOutTheDefault() {
        val personas = seeded()
        val defaultId = PreferenceHelper.getString(DEFAULT_PERSONA_ID_KEY, null)
        val love = personas.first { it.name == "Love" }
        val repository = repository()
        val topic = Topic(name = "Session", description = "", time = Date())
        io {
            repository.createTopic(topic)
            // The default persona is used once and Love twice.
            for (id in listOf(defaultId!!, love.id, love.id)) {
                repository.createMessage(Message(content = "hi", time = Date()), topic.id,
                    listOf(Attachment(refId = id, type = AttachmentType.PERSONA)), null)
            }
            // An image-only message with no PERSONA attachment; it must add nothing to the result.
            repository.createMessage(Message(content = "", time = Date()), topic.id,
                listOf(Attachment(data = "/img.png", type = AttachmentType.IMAGE)), null)
        }
        // Love appears once despite two uses, and the default persona is absent.
        assertEquals(listOf(love), io { repository.getRecentlyUsedPersonas() })
    }

    @Test
    fun prefixSearchFindsTopicsAndMessagesAndSoftDeletedTopicsLeaveTheList() {
        val repository = repository()
        val kept = Topic(name = "abcdef plans", description = "", time = Date())
        val other = Topic(name = "xyz", description = "", time = Date())
        val deleted = Topic(name = "abc gone", description = "", time = Date())
        io {
            listOf(kept, other, deleted).forEach { repository.createTopic(it) }
            repository.createMessage(Message(content = "an abcd note", time = Date()), other.id, listOf(), null)
            repository.createMessage(Message(content = "nothing here", time = Date()), other.id, listOf(), null)
            repository.deleteTopic(deleted)
        }
        // abc* is a prefix query: "abcdef plans" matches, "abc gone" is soft-deleted, and "xyz"
        // does not match even though one of its messages contains "abcd".
        assertEquals(listOf(kept.id), io { repository.searchTopic("abc*").all() }.map { it.topic.id })
        assertEquals(listOf("an abcd note"), io { repository.searchMessage("abc*").all() }.map { it.message.content })
        // Compared as sets because only membership matters; the soft-deleted topic no longer
        // appears.
        assertEquals(setOf(kept.id, other.id), io { repository.getAllTopicsWithPersonas().all() }.map { it.topic.id }.toSet())
    }
}
