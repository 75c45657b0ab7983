/*
 * The test plays a session's messages back over real time and drives the replay's pause, next,
 * play and replay buttons. setUp builds a VizSession and adds a third top-level message, "Third".
 * The test opens the replay from the session sheet and reads the on-screen texts after forcing a
 * layout. waitFor polls in wall-clock seconds because the replay advances on a timer. The steps
 * depend on each other: pause, then rebuild the activity, then step, then play to the end, then
 * restart.
 */
package com.lorretra.antar.viz

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.lorretra.antar.AppTestSupport
import com.lorretra.antar.R
import com.lorretra.antar.data.Message
import com.lorretra.antar.ui.message.ChatReplayFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ReplayTest {
    private lateinit var session: VizSession

    @Before
    fun setUp() {
        AppTestSupport.reset()
        session = VizSession()
        runBlocking(Dispatchers.IO) {
            // The null parent makes "Third" top-level. Its time of 5000 follows Second's 3000, so
            // the replay order is First, Second, Third; Reply lives in First's thread and never
            // appears in this list.
            session.repo.createMessage(Message(content = "Third", time = Date(5000)), session.topic.id, listOf(), null)
        }
    }

    /** The message texts on screen, oldest first. */
    private fun shown(activity: AppCompatActivity): List<String> {
        // Nothing lays the RecyclerView out during the test, so it has no child views until it is
        // measured and laid out at a fixed 1080x1920.
        val list = activity.findViewById<RecyclerView>(R.id.message_list)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Sorting by top gives screen order, which can differ from the order of the children.
        return (0 until list.childCount).map { list.getChildAt(it) }.sortedBy { it.top }
            .map { it.findViewById<TextView>(R.id.content_tv).text.toString() }
    }

    /** Runs the main looper in real time while the replay's timer ticks, until [done] or [seconds] pass. */
    private fun waitFor(seconds: Long, done: () -> Boolean): Boolean {
        // The deadline is in nanoseconds: waitFor(2) ends 2,000,000,000 ns from now.
        val end = System.nanoTime() + seconds * 1_000_000_000
        while (!done() && System.nanoTime() < end) AppTestSupport.idle(1)
        // done() is checked once more after the loop, so a state reached just at the deadline
        // still counts.
        return done()
    }

    private fun click(activity: AppCompatActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        AppTestSupport.idle()
    }

    @Test
    fun replayRevealsOneMessageEveryThreeSecondsWithPauseNextAndReplay() {
        var activity = session.openFromSheet(R.id.replay)
        assertTrue(activity.currentFragment() is ChatReplayFragment)
        assertTrue(waitFor(2) { shown(activity) == listOf("First") })
        assertTrue(waitFor(10) { shown(activity) == listOf("First", "Second") })

        click(activity, R.id.pause)
        // Nothing may change for 4 seconds while paused; assertFalse holds only if the list stays
        // at First, Second.
        assertFalse(waitFor(4) { shown(activity) != listOf("First", "Second") })
        // As on rotation: the rebuilt screen goes on from the replay's place.
        session.controller.recreate()
        // recreate() builds a new activity instance, so the old reference and its views must be
        // dropped.
        activity = session.controller.get()
        assertTrue(waitFor(2) { shown(activity).size == 3 })
        click(activity, R.id.next)
        // After next, the list must hold exactly the three top-level messages, in time order.
        assertEquals(listOf("First", "Second", "Third"), shown(activity))

        click(activity, R.id.play)
        // Play runs to the end: the replay button then shows and pause is hidden.
        assertTrue(waitFor(10) { activity.findViewById<View>(R.id.replay).visibility == View.VISIBLE })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.pause).visibility)

        click(activity, R.id.replay)
        assertTrue(waitFor(10) { shown(activity) == listOf("First") })
        // Leaves the replay paused when the test ends.
        click(activity, R.id.pause)
    }
}
