/*
 * These tests write a JSON sample tree to a temporary file and point the system property read by
 * FirebaseDatabase.readTree at it. They then run FetchSamplesDatabaseWorker through WorkManager
 * and read the result back through MessageRepository. Every test follows the same order: setUp
 * resets the app and sets the property, fetch() writes the tree and waits for the worker to
 * succeed, and only then are sessions and messages queried. The second and third fetches of one
 * test reuse the same database, so they check how a later tree updates, deletes or leaves alone
 * what an earlier one stored.
 */
package com.lorretra.antar.utilities

import androidx.room.paging.LimitOffsetDataSource
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.firebase.database.FirebaseDatabase
import com.lorretra.antar.AppTestSupport
import com.lorretra.antar.data.MessageRepository
import com.lorretra.antar.data.SessionType
import com.lorretra.antar.data.TopicWithPersonas
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

// The list's "TUTORIAL" label and the read-only chat rest on the list and chat screens; this
// checks what the data side gives them: SAMPLE sessions with their personas, messages and replies.
@RunWith(RobolectricTestRunner::class)
class FetchSamplesDatabaseWorkerTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own file, which every
     * fetch() overwrites.
     */
    private val file = File.createTempFile("samples", ".json").apply { deleteOnExit() }

    @Before
    fun setUp() {
        AppTestSupport.reset()
        // readTree returns a null tree when this property is unset or does not name a file, so it
        // must be set before any worker runs.
        System.setProperty(FirebaseDatabase.SAMPLES_FILE_PROPERTY, file.path)
    }

    @After
    fun tearDown() {
        // Clearing the property keeps a later test class from reading this test's file.
        System.clearProperty(FirebaseDatabase.SAMPLES_FILE_PROPERTY)
    }

    /**
     * firstName goes into s1's name, displayName and b1's content, firstVersion into s1's version,
     * and secondDeleted into s2's deleted flag. For example, tree(2, "Renamed", true) gives s1
     * version 2 named "Renamed", b1 "Renamed hello", and a deleted s2. b2 is a reply to b1 through
     * parentId.
     */
    private fun tree(firstVersion: Int, firstName: String, secondDeleted: Boolean) = """
        {"sessions": {
           "s1": {"sessionId": "s1", "name": "$firstName", "displayName": "$firstName", "createdDate": 1000, "version": $firstVersion},
           "s2": {"sessionId": "s2", "name": "Second", "createdDate": 2000, "deleted": $secondDeleted}},
         "personas": {"p1": {"personaId": "p1", "name": "Love", "color": "#ff0000"},
                      "p2": {"personaId": "p2", "name": "Critic", "color": "#00ff00"}},
         "sessionPersonas": {"s1": {"sessionId": "s1", "personas": ["p1", "p2"]}, "s2": {"sessionId": "s2", "personas": ["p2"]}},
         "blocks": {"b1": {"blockId": "b1", "sessionId": "s1", "content": "$firstName hello", "createdDate": 1000},
                    "b2": {"blockId": "b2", "sessionId": "s1", "content": "a reply", "createdDate": 2000, "parentId": "b1"},
                    "b3": {"blockId": "b3", "sessionId": "s2", "content": "second hello", "createdDate": 3000}},
         "blockAttachments": {"a1": {"blockId": "b1", "attachmentId": "p1", "type": "PERSONA"},
                              "a2": {"blockId": "b2", "attachmentId": "p2", "type": "PERSONA"}}}
    """

    private fun fetch(json: String) {
        file.writeText(json)
        val request = OneTimeWorkRequestBuilder<FetchSamplesDatabaseWorker>().build()
        val workManager = WorkManager.getInstance(AppTestSupport.context)
        workManager.enqueue(request)
        // Polls the blocking future up to 200 times, idling between checks; if the work is still
        // unfinished after that, the assertion below fails and shows the state it actually
        // reached.
        repeat(200) { if (workManager.getWorkInfoById(request.id).get()?.state?.isFinished != true) AppTestSupport.idle(1) }
        assertEquals(WorkInfo.State.SUCCEEDED, workManager.getWorkInfoById(request.id).get().state)
    }

    private fun repository() = AppTestSupport.database().let {
        MessageRepository.getInstance(it.topicsDao(), it.messageDao(), it.personaDao(), it.tagDao())
    }

    /**
     * The paged factory's data source is loaded directly with loadRange(0, 100), so only the first
     * 100 sessions are seen.
     */
    private fun sessions(): List<TopicWithPersonas> = runBlocking(Dispatchers.IO) {
        (repository().getAllTopicsWithPersonas().create() as LimitOffsetDataSource<TopicWithPersonas>).loadRange(0, 100)
    }

    /**
     * single() fails both when the id is missing and when it appears twice.
     */
    private fun session(id: String) = sessions().single { it.topic.id == id }

    @Test
    fun sampleTreeLandsAsSampleSessionsThenUpdatesAndDeletes() {
        fetch(tree(1, "First", false))
        assertEquals(setOf("s1", "s2"), sessions().map { it.topic.id }.toSet())
        assertEquals(setOf(SessionType.SAMPLE), sessions().map { SessionType.getSessionType(it.topic.type) }.toSet())
        assertEquals(setOf("Love", "Critic"), session("s1").personas.map { it.name }.toSet())
        val first = runBlocking(Dispatchers.IO) { repository().getAllMessagesForTopic("s1") }.single()
        // b1 is tied to persona p1, "Love", by attachment a1. single() also shows that the reply
        // b2 is not among s1's own messages.
        assertEquals("First hello" to "Love", first.message.content to first.persona!!.name)
        val reply = runBlocking(Dispatchers.IO) { repository().getAllMessagesForParent("b1") }.single()
        assertEquals("a reply" to "Critic", reply.message.content to reply.persona!!.name)

        // Version 2 is above the stored 1, so this fetch renames s1; s2 is now marked deleted and
        // must disappear.
        fetch(tree(2, "Renamed", true))
        assertEquals(listOf("s1"), sessions().map { it.topic.id })
        assertEquals("Renamed" to 2, session("s1").topic.let { it.name to it.version })
        assertEquals(listOf("Renamed hello"), runBlocking(Dispatchers.IO) { repository().getAllMessagesForTopic("s1") }.map { it.message.content })
        // Fetching b2 a second time must update it, not add a second reply under b1.
        assertEquals(1, runBlocking(Dispatchers.IO) { repository().getAllMessagesForParent("b1") }.size)

        // Version 1 is below the stored 2, so this tree's "Older" must not overwrite s1.
        fetch(tree(1, "Older", true))
        assertEquals("Renamed", session("s1").topic.name)
    }

    @Test
    fun emptyTreeChangesNothing() {
        fetch(tree(1, "First", false))
        val before = sessions()
        // An empty object has none of the tree's keys; the sessions must stay exactly as they
        // were, not be cleared.
        fetch("{}")
        assertEquals(before, sessions())
    }
}
