/*
 * Robolectric tests of the session list in TopicListActivity: ordering and persona chips,
 * read-only sample sessions, creating a session, word-prefix search, the per-row sheet, and the
 * rating prompt. setUp inserts the persona Joy. The topic helper inserts sessions directly through
 * the DAOs, with an updated time set a given number of milliseconds in the past. Helpers read only
 * the list rows that are laid out, and idle background work after each click.
 */
package com.lorretra.antar.ui.topic

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.lorretra.antar.AppTestSupport
import com.lorretra.antar.R
import com.lorretra.antar.data.Attachment
import com.lorretra.antar.data.AttachmentType
import com.lorretra.antar.data.Message
import com.lorretra.antar.data.Persona
import com.lorretra.antar.data.Topic
import com.lorretra.antar.data.TopicPersonaCrossRef
import com.lorretra.antar.ui.rating.RatingFragment
import com.lorretra.antar.utilities.Constants
import com.lorretra.antar.utilities.DEFAULT_PERSONA_ID_KEY
import com.lorretra.antar.utilities.DateUtils
import com.lorretra.antar.utilities.PreferenceHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class TopicListFragmentTest {
    private val db get() = AppTestSupport.database()
    private val persona = Persona(name = "Joy", color = "#FFAA00", url = "", time = Date())

    @Before
    fun setUp() {
        AppTestSupport.reset()
        io { db.personaDao().insertAll(persona) }
    }

    /**
     * Takes a plain block rather than a suspend one, since the DAO calls used here are blocking;
     * it only moves them onto the IO dispatcher.
     */
    private fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /**
     * Example: ageMs 60_000 gives an updated time one minute before now. The persona link is added
     * unless withPersona is false.
     */
    private fun topic(name: String, ageMs: Long, type: String = "USER", withPersona: Boolean = true) =
        Topic(name = name, description = "", time = Date(), updatedTime = Date(System.currentTimeMillis() - ageMs), type = type).also {
            io {
                db.topicsDao().insertAll(it)
                if (withPersona) db.topicsDao().insertAll(TopicPersonaCrossRef(it.id, persona.id))
            }
        }

    private fun launch() = Robolectric.buildActivity(TopicListActivity::class.java).setup().get().also { AppTestSupport.idle() }

    private fun TopicListActivity.rows(): List<View> {
        val list = findViewById<RecyclerView>(R.id.topic_list)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun TopicListActivity.titles() = rows().map { it.findViewById<TextView>(R.id.content).text.toString() }

    private fun TopicListActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        AppTestSupport.idle()
    }

    /**
     * Opens the options of the row at the given index. The lookup by the "topic_bottom_sheet" tag
     * fails the test if no such sheet is attached.
     */
    private fun TopicListActivity.sheet(row: Int): View {
        rows()[row].findViewById<View>(R.id.options).performClick()
        AppTestSupport.idle()
        return (supportFragmentManager.findFragmentByTag("topic_bottom_sheet") as TopicBottomSheetDialogFragment).requireView()
    }

    @Test
    fun listShowsSessionsNewestUpdatedFirstWithPersonaChips() {
        // Ages of 0, 60 s and 120 s give the order Newest, Older, Sample.
        topic("Older", 60_000)
        topic("Newest", 0)
        topic("Sample", 120_000, type = "SAMPLE", withPersona = false)
        val activity = launch()

        assertEquals(listOf("Newest", "Older", "Sample"), activity.titles())
        val rows = activity.rows()
        // One chip for the one linked persona; the sample has no link and so has no chips.
        assertEquals(1, rows[0].findViewById<LinearLayout>(R.id.persona_list).childCount)
        assertEquals(0, rows[2].findViewById<LinearLayout>(R.id.persona_list).childCount)
        // SAMPLE sessions show TUTORIAL as their subtitle.
        assertEquals("TUTORIAL", rows[2].findViewById<TextView>(R.id.subtitle).text.toString())

        // a sample session opens read-only: the chat has no input bar
        rows[2].performClick()
        AppTestSupport.idle()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.chat_layout).visibility)
    }

    @Test
    fun newSessionIsTitledTodayWithTheDefaultPersonaAndOpensTheChat() {
        val activity = launch()
        activity.click(R.id.newSession)

        // The new session must be the only topic in the database.
        val created = io { db.topicsDao().getAll() }.single()
        assertEquals(DateUtils.todaysDateInText(), created.name)
        val defaultPersona = PreferenceHelper.getString(DEFAULT_PERSONA_ID_KEY, "")
        // The new session is linked to exactly the persona whose id was stored as the default.
        assertEquals(listOf(defaultPersona), io { db.topicsDao().getTopicWithPersonas(created.id)!! }.personas.map { it.id })
        assertEquals(R.id.chat_fragment, Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination!!.id)
    }

    @Test
    fun searchFindsASessionByTheStartOfAWordAndCancelRestoresTheList() {
        topic("Morning thoughts", 0)
        topic("Evening plans", 1000)
        val activity = launch()

        activity.click(R.id.searchButton)
        // "thou" matches the start of the word "thoughts" in the middle of the title.
        activity.findViewById<EditText>(R.id.search).setText("thou")
        AppTestSupport.idle()
        assertEquals(listOf("Morning thoughts"), activity.titles())

        activity.click(R.id.cancelButton)
        // Cancel restores both rows, newest updated first.
        assertEquals(listOf("Morning thoughts", "Evening plans"), activity.titles())
    }

    @Test
    fun sheetRenamesExportsAsMarkdownAndSoftDeletes() {
        val session = topic("Old title", 0)
        val question = Message(content = "What now?", time = Date())
        io {
            db.messageDao().createMessage(question, session.id, listOf(Attachment(refId = persona.id, type = AttachmentType.PERSONA)), null)
            // Stored as a reply to the question, so the export should quote it.
            db.messageDao().createMessage(Message(content = "Rest first", time = Date()), session.id, emptyList(), question.id)
        }
        // On rotation the system rebuilds the open sheet, which closes: its actions lived in the old list.
        val controller = Robolectric.buildActivity(TopicListActivity::class.java).setup()
        AppTestSupport.idle()
        controller.get().sheet(0)
        controller.recreate()
        AppTestSupport.idle()
        val activity = controller.get()
        // After recreation no sheet with that tag is left attached.
        assertNull(activity.supportFragmentManager.findFragmentByTag("topic_bottom_sheet"))

        activity.sheet(0).apply {
            findViewById<EditText>(R.id.messageBox).setText("New title")
            findViewById<View>(R.id.doneButton).performClick()
        }
        AppTestSupport.idle()
        assertEquals("New title", io { db.topicsDao().getTopic(session.id)!! }.name)
        assertEquals(listOf("New title"), activity.titles())

        activity.sheet(0).findViewById<View>(R.id.export).performClick()
        AppTestSupport.idle()
        // The export is wrapped in a chooser, and the actual share intent travels in EXTRA_INTENT.
        val shared = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val markdown = shared.getStringExtra(Intent.EXTRA_TEXT)!!
        assertEquals("text/plain", shared.type)
        assertTrue(markdown, markdown.startsWith("# New title"))
        // The persona's name is in bold before the message, and the reply appears as a quote.
        assertTrue(markdown, markdown.contains("**Joy**: What now?\n"))
        assertTrue(markdown, markdown.contains("> Rest first"))

        // Inside the sheet, the view with id options is the one that deletes the session.
        activity.sheet(0).findViewById<View>(R.id.options).performClick()
        AppTestSupport.idle()
        // The row is still there with isDeleted set, and it leaves the list.
        assertTrue(io { db.topicsDao().getTopic(session.id)!! }.isDeleted)
        assertEquals(emptyList<String>(), activity.titles())
    }

    /** Launches the list, taps "new session" and tells whether the rating dialog came up. */
    private fun newSessionAsksRating(rate: Int = 0): Boolean {
        val activity = launch()
        activity.click(R.id.newSession)
        // A null lookup result returns false straight away, before any rating is given.
        val rating = activity.supportFragmentManager.findFragmentByTag("rating_fragment") as RatingFragment? ?: return false
        // A rate above zero fills in the stars and submits them.
        if (rate > 0) {
            rating.requireView().findViewById<RatingBar>(R.id.ratingBar).rating = rate.toFloat()
            rating.requireView().findViewById<View>(R.id.submitRating).performClick()
            AppTestSupport.idle()
        }
        return true
    }

    @Test
    fun ratingIsAskedEverySecondNewSessionUntilTheUserRates() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(AppTestSupport.context)
        // The counter starts at 2; each of the five sessions below raises it by one, giving 7 at
        // the end. Prompts come on the first and third sessions, and the prompt is skipped on the
        // second. After the third session's rating, the fifth session is not asked either.
        prefs.edit().putInt(Constants.TOTAL_SESSION_CREATED_KEY, 2).apply()
        assertTrue(newSessionAsksRating())
        assertTrue(!newSessionAsksRating())
        assertTrue(newSessionAsksRating(rate = 4))
        assertTrue(prefs.getBoolean(Constants.RATING_DONE_KEY, false))
        assertTrue(!newSessionAsksRating())
        assertTrue(!newSessionAsksRating())
        assertEquals(7, prefs.getInt(Constants.TOTAL_SESSION_CREATED_KEY, 0))
    }
}
