/*
 * Robolectric UI tests of the persona features on the chat screen. Each test launches
 * TopicListActivity and navigates to chat_fragment for a topic that setUp creates with one linked
 * persona, Calm. From the persona bar the tests open AddPersonaBottomSheet,
 * CustomPersonaBottomSheet, PersonaEditBottomSheetDialogFragment or CustomizeDialog and click
 * through them. Results are checked both in MessageRepository and in the views on screen. Every
 * interaction is followed by settle(), so that main-looper and background work finish before the
 * assertions. recreate() rebuilds the activity through the same controller and returns the new
 * chat view, which tests must use from then on.
 */
package com.lorretra.antar.persona

import android.content.DialogInterface
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.fenvitia.avatarbuilder.AvatarParams
import com.fenvitia.avatarbuilder.AvatarView
import com.lorretra.antar.AppTestSupport
import com.lorretra.antar.R
import com.lorretra.antar.data.Attachment
import com.lorretra.antar.data.AttachmentType
import com.lorretra.antar.data.Message
import com.lorretra.antar.data.MessageRepository
import com.lorretra.antar.data.Persona
import com.lorretra.antar.data.Topic
import com.lorretra.antar.data.TopicPersonaCrossRef
import com.lorretra.antar.ui.message.ChatFragmentArgs
import com.lorretra.antar.ui.message.PersonaEditBottomSheetDialogFragment
import com.lorretra.antar.ui.topic.TopicListActivity
import com.lorretra.antar.utilities.DEFAULT_PERSONA_ID_KEY
import com.lorretra.antar.utilities.PreferenceHelper
import com.lorretra.antar.utilities.custom.CustomizeDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import java.util.Date

/** Personas in a session, through the chat screen's persona bar and the sheets it opens. */
@RunWith(RobolectricTestRunner::class)
class PersonaTest {
    /**
     * Kept so that recreate() can rebuild the same activity; each call to openChat replaces it
     * with a new one.
     */
    private lateinit var controller: ActivityController<TopicListActivity>
    private lateinit var activity: TopicListActivity
    private lateinit var repo: MessageRepository
    /**
     * JUnit creates a new test instance per test, so topic and calm get fresh ids every time.
     */
    private val topic = Topic(name = "Session", description = "", time = Date())
    private val calm = Persona(name = "Calm", color = "#88CCEE", url = "", time = Date())

    @Before
    fun setUp() {
        AppTestSupport.reset()
        val db = AppTestSupport.database()
        repo = MessageRepository.getInstance(db.topicsDao(), db.messageDao(), db.personaDao(), db.tagDao())
        io {
            repo.createTopic(topic)
            repo.createPersona(calm)
            // Linking Calm here means the persona bar starts with exactly that persona.
            repo.createTopicPersonaJoin(TopicPersonaCrossRef(topic.id, calm.id))
        }
    }

    private fun <T> io(block: suspend () -> T) = runBlocking(Dispatchers.IO) { block() }

    /**
     * Three rounds of advancing the main looper by 400 ms and then idling background work. This
     * gives work that one side posts to the other, such as a database read that updates a list,
     * the chance to complete.
     */
    private fun settle() = repeat(3) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        AppTestSupport.idle()
    }

    private fun openChat(): View {
        controller = Robolectric.buildActivity(TopicListActivity::class.java).setup()
        activity = controller.get()
        settle()
        // The Safe Args bundle carries the topic id and title the chat screen loads from.
        host().navController.navigate(R.id.chat_fragment, ChatFragmentArgs(topic.id, title = topic.name).toBundle())
        settle()
        // The primary navigation fragment is the chat screen just navigated to; requireView throws
        // if it has no view.
        return host().childFragmentManager.primaryNavigationFragment!!.requireView()
    }

    private fun host() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

    /** As on rotation: the system rebuilds the activity and each open sheet. */
    private fun recreate(): View {
        controller.recreate()
        // The old activity instance is destroyed by recreate, so every later lookup must go
        // through the new one.
        activity = controller.get()
        settle()
        return host().childFragmentManager.primaryNavigationFragment!!.requireView()
    }

    /**
     * single() fails when zero or several fragments of the type are attached, which also catches a
     * sheet that shows up twice after recreation.
     */
    private inline fun <reified T : Fragment> sheet(): View =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().single().requireView()

    /**
     * Reads only the children currently laid out, so rows scrolled out of view are not listed.
     */
    private fun RecyclerView.names() =
        (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.personaName).text.toString() }

    /**
     * The child index matches names() because both walk the children in the same order.
     */
    private fun RecyclerView.item(name: String) = getChildAt(names().indexOf(name))

    private fun View.bar() = findViewById<RecyclerView>(R.id.personaList).names()

    /**
     * The topic must still exist; a missing row fails the test at the !! call.
     */
    private fun sessionPersonas() = io { repo.getTopicWithPersonas(topic.id)!!.personas }

    /**
     * A TextView must match the text exactly and be shown, meaning it and all its ancestors are
     * visible. Groups are searched recursively.
     */
    private fun View.shows(text: String): Boolean = when (this) {
        is TextView -> this.text.toString() == text && isShown
        is ViewGroup -> (0 until childCount).any { getChildAt(it).shows(text) }
        else -> false
    }

    /** Add persona, then "Create new persona"; returns the chat view. */
    private fun openCreator() = openChat().also {
        it.findViewById<View>(R.id.addPersonaBtn).performClick()
        settle()
        sheet<AddPersonaBottomSheet>().findViewById<View>(R.id.newPersona).performClick()
        settle()
    }

    /**
     * The swatch is picked by the index of the laid-out child in the colour list, not by colour
     * value.
     */
    private fun View.fillPersona(name: String, swatch: Int) {
        findViewById<EditText>(R.id.personaNameEt).setText(name)
        findViewById<RecyclerView>(R.id.colorsList).getChildAt(swatch).performClick()
        findViewById<View>(R.id.doneButton).performClick()
        settle()
    }

    @Test
    fun addingAnExistingPersonaLinksItAndShowsItInTheBar() {
        val chat = openChat()
        chat.findViewById<View>(R.id.addPersonaBtn).performClick()
        settle()
        val grid = sheet<AddPersonaBottomSheet>().findViewById<RecyclerView>(R.id.personaList)
        // Picks any persona in the grid other than Calm, so the link added is a new one.
        val name = grid.names().first { it != calm.name }
        grid.item(name).performClick()
        settle()
        // Calm stays linked, and the picked persona joins it.
        assertEquals(setOf(calm.name, name), sessionPersonas().map { it.name }.toSet())
        assertTrue(name in chat.bar())
    }

    @Test
    fun recentlyUsedListsPersonasOfMessagesWithoutTheDefault() {
        val chat = openChat() // the seeded default persona is recorded by now
        val defaultId = PreferenceHelper.getString(DEFAULT_PERSONA_ID_KEY, "")
        io {
            // The default persona is used twice and Calm once.
            for (id in listOf(defaultId, calm.id, defaultId)) {
                repo.createMessage(Message(content = "hi", time = Date()), topic.id,
                    listOf(Attachment(refId = id!!, type = AttachmentType.PERSONA)), null)
            }
        }
        // Confirms the default persona exists as a row, so its absence below comes from filtering
        // rather than a missing row.
        assertEquals(defaultId, io { repo.getPersona(defaultId!!) }.id)
        chat.findViewById<View>(R.id.addPersonaBtn).performClick()
        settle()
        // personaList1 is the recently used list; only Calm is left once the default is filtered
        // out.
        assertEquals(listOf(calm.name), sheet<AddPersonaBottomSheet>().findViewById<RecyclerView>(R.id.personaList1).names())
    }

    @Test
    fun creatingAPersonaStoresItsNameAndColourAndLinksIt() {
        val chat = openCreator()
        sheet<CustomPersonaBottomSheet>().fillPersona("Curious", 2) // R.color.love
        val created = sessionPersonas().single { it.name == "Curious" }
        // The stored colour is a string that Color.parseColor reads back to the resource's colour
        // int.
        assertEquals(activity.getColor(R.color.love), Color.parseColor(created.color))
        assertTrue("Curious" in chat.bar())
    }

    @Test
    fun anEmptyNameIsRefused() {
        openCreator()
        val before = io { repo.getAllPersonas().size }
        // A name made only of spaces; no persona row may be added, and the sheet stays open.
        sheet<CustomPersonaBottomSheet>().fillPersona("  ", 2)
        assertEquals(before, io { repo.getAllPersonas().size })
        assertTrue(sheet<CustomPersonaBottomSheet>().isShown)
    }

    @Test
    fun editingChangesNameAndColourOnTheRowAndOnMessages() {
        io {
            repo.createMessage(Message(content = "hi", time = Date()), topic.id,
                listOf(Attachment(refId = calm.id, type = AttachmentType.PERSONA)), null)
        }
        val chat = openChat()
        // A long click on a bar item opens the edit sheet for that persona.
        chat.findViewById<RecyclerView>(R.id.personaList).item(calm.name).performLongClick()
        settle()
        sheet<PersonaEditBottomSheetDialogFragment>().findViewById<View>(R.id.edit).performClick()
        settle()
        val editor = sheet<CustomPersonaBottomSheet>()
        assertEquals(calm.name, editor.findViewById<EditText>(R.id.personaNameEt).text.toString())
        editor.fillPersona("Serene", 0) // R.color.persona_default
        val edited = io { repo.getPersona(calm.id) }
        assertEquals("Serene", edited.name)
        assertEquals(activity.getColor(R.color.persona_default), Color.parseColor(edited.color))
        // The message's persona is looked up through its PERSONA attachment, so the renamed row
        // appears without the message itself changing.
        assertEquals(edited, io { repo.getAllMessagesForTopic(topic.id).single().persona })
        assertTrue(chat.findViewById<View>(R.id.message_list).shows("Serene"))
    }

    @Test
    fun removeDetachesThePersonaFromTheSessionOnly() {
        val chat = openChat()
        chat.findViewById<RecyclerView>(R.id.personaList).item(calm.name).performLongClick()
        settle()
        sheet<PersonaEditBottomSheetDialogFragment>().findViewById<View>(R.id.remove).performClick()
        settle()
        // Remove deletes only the topic link; the persona row itself stays equal to Calm.
        assertEquals(emptyList<Persona>(), sessionPersonas())
        assertEquals(calm, io { repo.getPersona(calm.id) })
        assertFalse(calm.name in chat.bar())
    }

    @Test
    fun aCustomizeChoiceReachesTheAvatar() {
        openCreator()
        val avatar = sheet<CustomPersonaBottomSheet>().findViewById<AvatarView>(R.id.customAvatarMaker)
        // Starts from hair NONE so that choosing AFRO is a visible change.
        avatar.customize(hair = AvatarParams.HairStyle.NONE)
        sheet<CustomPersonaBottomSheet>().findViewById<RecyclerView>(R.id.personaCustomizeList).getChildAt(3).performClick() // "Hair Style"
        settle()
        // The CustomizeDialog fragment shows an AlertDialog whose list holds the choices.
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<CustomizeDialog>().single().dialog as AlertDialog
        dialog.listView.performItemClick(null, 7, 7) // AFRO
        // The choice reaches the avatar only after the positive button.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals(AvatarParams.HairStyle.AFRO, avatar.hair)
    }

    @Test
    fun personaSheetsAreRebuiltWhenTheActivityIsRecreated() {
        // First stage: the add sheet is rebuilt after recreation with its grid filled.
        openChat().findViewById<View>(R.id.addPersonaBtn).performClick()
        settle()
        recreate()
        assertTrue(sheet<AddPersonaBottomSheet>().findViewById<RecyclerView>(R.id.personaList).names().isNotEmpty())

        // openCreator builds a new activity and controller, so the later recreate calls act on
        // this one.
        openCreator()
        sheet<CustomPersonaBottomSheet>().findViewById<RecyclerView>(R.id.personaCustomizeList).getChildAt(3).performClick()
        settle()
        var chat = recreate()
        // The creator keeps its arguments; the customize dialog, whose listener was the old creator, closes.
        assertTrue(activity.supportFragmentManager.fragments.none { it is CustomizeDialog })
        // The rebuilt creator still saves and links the persona it creates.
        sheet<CustomPersonaBottomSheet>().fillPersona("Curious", 2)
        assertTrue(sessionPersonas().any { it.name == "Curious" })

        // Uses the chat view returned by the last recreate; the earlier view belongs to a
        // destroyed activity.
        chat.findViewById<RecyclerView>(R.id.personaList).item(calm.name).performLongClick()
        settle()
        chat = recreate()
        // The edit sheet does not come back after recreation, and Calm stays in the bar.
        assertTrue(activity.supportFragmentManager.fragments.none { it is PersonaEditBottomSheetDialogFragment })
        assertTrue(calm.name in chat.bar())
    }
}
