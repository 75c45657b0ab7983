/*
 * setUp builds one session with two personas, Calm and Anger, linked to it. Each test then opens
 * the chat through TopicListActivity's nav host and drives it with clicks, typed text and key
 * events. The checks cover both what the repository stores and what the views show. settle moves
 * the virtual clock and waits for background work, and it has to run after every action before
 * anything is read. find matches text by prefix, so a row can be located by the start of its
 * message.
 */
package com.lorretra.antar.chat

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.lorretra.antar.AppTestSupport
import com.lorretra.antar.R
import com.lorretra.antar.data.AttachmentType
import com.lorretra.antar.data.Message
import com.lorretra.antar.data.MessageRepository
import com.lorretra.antar.data.Persona
import com.lorretra.antar.data.Topic
import com.lorretra.antar.data.TopicPersonaCrossRef
import com.lorretra.antar.ui.message.ChatFragment
import com.lorretra.antar.ui.message.ChatFragmentArgs
import com.lorretra.antar.ui.message.MessageBottomSheetDialogFragment
import com.lorretra.antar.ui.topic.TopicListActivity
import com.lorretra.antar.utilities.EventProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ChatFragmentTest {
    private lateinit var controller: ActivityController<TopicListActivity>
    private lateinit var activity: TopicListActivity
    private lateinit var repo: MessageRepository
    private val topic = Topic(name = "Session", description = "", time = Date())
    private val calm = Persona(name = "Calm", color = "#88CCEE", url = "", time = Date())
    private val anger = Persona(name = "Anger", color = "#CC3311", url = "", time = Date())

    @Before
    fun setUp() {
        AppTestSupport.reset()
        // Marks any pending event consumed, so an event left by an earlier test is not handled in
        // this one.
        EventProvider.getEventLiveData().value?.setConsumed()
        val db = AppTestSupport.database()
        repo = MessageRepository.getInstance(db.topicsDao(), db.messageDao(), db.personaDao(), db.tagDao())
        // Database calls run on Dispatchers.IO because Room rejects queries on the main thread.
        runBlocking(Dispatchers.IO) {
            repo.createTopic(topic)
            listOf(calm, anger).forEach {
                repo.createPersona(it)
                repo.createTopicPersonaJoin(TopicPersonaCrossRef(topic.id, it.id))
            }
        }
    }

    /**
     * Each round advances the clock 400 ms and then idles, three times over, which covers delayed
     * posts such as the 200 ms keyboard delay.
     */
    private fun settle() = repeat(3) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        AppTestSupport.idle()
    }

    private fun nav(): NavController =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    /**
     * This throws a ClassCastException when the screen on top is not a ChatFragment.
     */
    private fun chat() = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment as ChatFragment

    private fun startList() {
        controller = Robolectric.buildActivity(TopicListActivity::class.java).setup()
        activity = controller.get()
        settle()
    }

    private fun openChat(): View {
        startList()
        nav().navigate(R.id.chat_fragment, ChatFragmentArgs(topic.id, title = topic.name).toBundle())
        settle()
        return chat().requireView()
    }

    /**
     * The search is depth-first and returns the first shown TextView whose text starts with the
     * prefix. Example: "Drop" matches a view showing "Drop it".
     */
    private fun View.find(text: String): TextView? = when {
        this is TextView && this.text.startsWith(text) && isShown -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text) }
        else -> null
    }

    private fun View.send(text: String, long: Boolean = false) {
        findViewById<EditText>(R.id.new_chat).setText(text)
        // A long click takes the thread path tested in longPressOnSendOpensTheMessageAsAThread.
        findViewById<View>(R.id.send).let { if (long) it.performLongClick() else it.performClick() }
        settle()
    }

    private fun messages() = runBlocking(Dispatchers.IO) { repo.getAllMessagesForTopic(topic.id) }

    private fun sheet(): View {
        // The chat shows its message sheet under the tag "message_bottom_sheet".
        val sheet = activity.supportFragmentManager.findFragmentByTag("message_bottom_sheet")
        return (sheet as MessageBottomSheetDialogFragment).requireView()
    }

    @Test
    fun sendStoresTheMessageWithTheSelectedPersonaAndShowsIt() {
        val view = openChat()
        // Text made only of spaces stores nothing.
        view.send("   ")
        assertTrue(messages().isEmpty())

        (view.findViewById<RecyclerView>(R.id.personaList).find("Anger")!!.parent as View).performClick()
        settle()
        view.send("I am annoyed")
        val stored = messages().single()
        assertEquals("I am annoyed", stored.message.content)
        assertEquals(anger.id, stored.persona?.id)
        assertNotNull(view.findViewById<RecyclerView>(R.id.message_list).find("I am annoyed"))

        // Shift+Enter sends too; a run of one persona's messages shows its name once.
        val input = view.findViewById<EditText>(R.id.new_chat).apply { setText("Still annoyed") }
        input.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT))
        input.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        settle()
        // The repository returns messages newest first, so the second message comes first.
        assertEquals(listOf("Still annoyed", "I am annoyed"), messages().map { it.message.content })
        val names = arrayListOf<View>()
        view.findViewById<RecyclerView>(R.id.message_list).findViewsWithText(names, "Anger", View.FIND_VIEWS_WITH_TEXT)
        // Two consecutive Anger messages show the name on only one row.
        assertEquals(1, names.count { it.isShown })

        // Editing the title renames the stored topic.
        view.findViewById<EditText>(R.id.title).setText("Monday worries")
        settle()
        assertEquals("Monday worries", runBlocking(Dispatchers.IO) { repo.getTopic(topic.id) }?.name)
    }

    @Test
    fun imageMessageStoresTheCopiedFileAndOpensTheImageScreen() {
        val view = openChat()
        // Typing ".im" opens the system content picker, and the test reads it as the next activity
        // started for a result.
        view.findViewById<EditText>(R.id.new_chat).setText(".im")
        settle()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val picked = File(AppTestSupport.context.cacheDir, "photo.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The activity is paused and stopped before the result arrives, as happens when the user
        // returns from the picker.
        controller.pause().stop()
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        controller.start().resume()
        settle()

        val stored = messages().single()
        val copy = File(stored.image!!)
        // The picked file is copied under filesDir/Attachments, and the copy keeps the same bytes.
        assertTrue(copy.path.startsWith(File(AppTestSupport.context.filesDir, "Attachments").path))
        assertEquals(listOf<Byte>(1, 2, 3), copy.readBytes().toList())

        val image = view.findViewById<RecyclerView>(R.id.message_list).findViewById<ImageView>(R.id.imageView)
        // The row's transition name is the message id, the same value ShowImageFragment sets.
        assertEquals(stored.message.id, image.transitionName)
        image.performClick()
        settle()
        assertEquals(R.id.show_image_fragment, nav().currentDestination?.id)
        val shown = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!.requireView() as ImageView
        assertEquals(stored.message.id, shown.transitionName)
    }

    @Test
    fun longPressOnSendOpensTheMessageAsAThread() {
        openChat().send("Why do I worry?", long = true)
        val parent = messages().single().message
        // A long press reopens the chat with the new message as parentId, and the thread title
        // shows its text.
        assertEquals(parent.id, chat().arguments?.getString("parentId"))
        val thread = chat().requireView()
        assertEquals("Why do I worry?", thread.findViewById<EditText>(R.id.title).text.toString())

        thread.send("Because it matters")
        val reply = runBlocking(Dispatchers.IO) { repo.getAllMessagesForParent(parent.id) }.single()
        assertEquals("Because it matters", reply.message.content)
        // The reply is stored under its parent, so the session still has one top-level message.
        assertEquals(1, messages().size)

        // A session made from a reply in the thread holds its link at its own top level.
        thread.findViewById<RecyclerView>(R.id.message_list).find("Because it matters")!!.performClick()
        settle()
        sheet().findViewById<View>(R.id.createSession).performClick()
        settle()
        val created = runBlocking(Dispatchers.IO) { repo.getAllTopics() }.single { it.id != topic.id }
        assertEquals(reply.message.id, runBlocking(Dispatchers.IO) { repo.getAllMessagesForTopic(created.id) }.single().refMessage?.id)
    }

    @Test
    fun messageSheetEditsTextChangesPersonaAndStartsANewSession() {
        val view = openChat()
        // The text is sent misspelled so that the sheet's edit below can be checked.
        view.send("First thougt")
        view.findViewById<RecyclerView>(R.id.message_list).find("First thougt")!!.performClick()
        settle()
        sheet().findViewById<EditText>(R.id.messageBox).setText("First thought")
        sheet().findViewById<View>(R.id.doneButton).performClick()
        settle()
        assertEquals("First thought", messages().single().message.content)
        assertNotNull(view.findViewById<RecyclerView>(R.id.message_list).find("First thought"))

        view.findViewById<RecyclerView>(R.id.message_list).find("First thought")!!.performClick()
        settle()
        (sheet().find("Anger")!!.parent as View).performClick()
        settle()
        assertEquals(anger.id, messages().single().persona?.id)

        view.findViewById<RecyclerView>(R.id.message_list).find("First thought")!!.performClick()
        settle()
        sheet().findViewById<View>(R.id.createSession).performClick()
        settle()
        val created = runBlocking(Dispatchers.IO) { repo.getAllTopics() }.single { it.id != topic.id }
        // The new session is named after the message text, and its one message links back to the
        // original with the same persona.
        assertEquals("First thought", created.name)
        val link = runBlocking(Dispatchers.IO) { repo.getAllMessagesForTopic(created.id) }.single()
        assertEquals(messages().single().message.id, link.refMessage?.id)
        assertEquals(anger.id, link.persona?.id)
    }

    @Test
    fun messageSheetDeletesOnBlankTextAndOnDelete() {
        val view = openChat()
        view.send("Keep")
        view.send("Drop")
        val list = view.findViewById<RecyclerView>(R.id.message_list)
        list.find("Drop")!!.performClick()
        settle()
        // Saving text made only of spaces deletes the message.
        sheet().findViewById<EditText>(R.id.messageBox).setText(" ")
        sheet().findViewById<View>(R.id.doneButton).performClick()
        settle()
        assertEquals(listOf("Keep"), messages().map { it.message.content })

        list.find("Keep")!!.performClick()
        settle()
        // The options button deletes the message outright, and its row disappears from the list.
        sheet().findViewById<View>(R.id.options).performClick()
        settle()
        assertTrue(messages().isEmpty())
        assertNull(list.find("Keep"))
    }

    /** On rotation the system rebuilds each open sheet; these two close, as their actions lived in the old chat. */
    @Test
    fun messageAndSearchSheetsCloseWhenTheActivityIsRecreated() {
        openChat().send("Keep")
        chat().requireView().findViewById<RecyclerView>(R.id.message_list).find("Keep")!!.performClick()
        settle()
        recreate()
        assertNull(activity.supportFragmentManager.findFragmentByTag("message_bottom_sheet"))
        // Typing ".." opens the search sheet under "search_bottom_sheet".
        chat().requireView().findViewById<EditText>(R.id.new_chat).setText("..")
        settle()
        recreate()
        assertNull(activity.supportFragmentManager.findFragmentByTag("search_bottom_sheet"))
        // Closing the sheets leaves the stored message untouched.
        assertEquals(listOf("Keep"), messages().map { it.message.content })
    }

    private fun recreate() {
        controller.recreate()
        // recreate builds a new activity instance, so the field is read again.
        activity = controller.get()
        settle()
    }

    @Test
    fun searchingAWordPrefixAndPickingAMessagePostsAReferenceToIt() {
        val other = Message(content = "Wonderful evening walk", time = Date())
        runBlocking(Dispatchers.IO) { repo.createMessage(other, topic.id, listOf(), null) }
        val view = openChat()
        view.findViewById<EditText>(R.id.new_chat).setText("..")
        settle()
        val search = activity.supportFragmentManager.findFragmentByTag("search_bottom_sheet")!!.requireView()
        // "wond" matches "Wonderful" as a word prefix, whatever the case.
        search.findViewById<EditText>(R.id.searchText).setText("wond")
        settle()
        search.find("Wonderful evening walk")!!.performClick()
        settle()

        // The only other message is the reference that picking the result posted.
        val link = messages().single { it.message.id != other.id }
        assertEquals(other.id, link.refMessage?.id)
        assertEquals(AttachmentType.MESSAGE, link.attachments.first { it.message != null }.attachment.type)
        val row = view.findViewById<RecyclerView>(R.id.message_list).findViewById<TextView>(R.id.refContent)
        assertEquals("Wonderful evening walk", row.text.toString())
    }

    @Test
    fun onboardingHintsAppearOnlyInTheFirstSessionCreated() {
        // The hint text that shows the first session is new.
        val hint = "Add Persona by tapping (+) on the persona bar below."
        startList()
        activity.findViewById<View>(R.id.newSession).performClick()
        settle()
        assertNotNull(chat().requireView().find(hint))

        activity.onBackPressed()
        settle()
        // A second new session does not show the hint.
        activity.findViewById<View>(R.id.newSession).performClick()
        settle()
        assertNull(chat().requireView().find(hint))
    }
}
