/*
 * The tests check how the visualization screen draws a session, or one thread of it, as a tree of
 * node views. They open the screen from the session sheet or navigate to it directly, then lay out
 * the GraphView at 1080x1920. nodes() maps each node view by its text, and the tests read the
 * tree's shape from the views' positions. Further tests tap a node to open its message sheet and
 * press download to save the tree as a MediaStore image.
 */
package com.lorretra.antar.viz

import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lorretra.antar.AppTestSupport
import com.lorretra.antar.R
import com.lorretra.antar.data.Attachment
import com.lorretra.antar.data.AttachmentType
import com.lorretra.antar.data.Message
import com.lorretra.antar.ui.message.MessageBottomSheetDialogFragment
import com.lorretra.antar.ui.topic.VisualizationFragment
import com.lorretra.antar.ui.topic.VisualizationFragmentArgs
import de.blox.graphview.GraphView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class VisualizationTest {
    private lateinit var session: VizSession

    @Before
    fun setUp() {
        AppTestSupport.reset()
        session = VizSession()
    }

    /** The node views of the shown tree by their text. */
    private fun nodes(activity: AppCompatActivity): Map<String, View> {
        // The graph is found inside the current navigation fragment's view.
        val graph = activity.currentFragment().requireView().findViewById<GraphView>(R.id.graph)
        graph.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        graph.layout(0, 0, 1080, 1920)
        // associateBy keeps the last of several views with the same text, so node texts in these
        // tests must be distinct.
        return (0 until graph.childCount).map { graph.getChildAt(it) }
            .associateBy { it.findViewById<TextView>(R.id.textView).text.toString() }
    }

    private fun View.midY() = top + height * scaleY / 2
    private fun View.midX() = left + width * scaleX / 2

    /**
     * NATIVE graphics mode makes Robolectric use real Android graphics, so the PNG written below
     * is a real encoded image.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun sessionTreeHasRootTwoChildrenAndAGrandchildAndShowsAnImageNode() {
        val file = File(AppTestSupport.context.filesDir, "photo.png")
        // A 4x4 PNG in filesDir is attached as an IMAGE to "Photo", which hangs under Reply.
        file.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        runBlocking(Dispatchers.IO) {
            session.repo.createMessage(Message(content = "Photo", time = Date(5000)), session.topic.id,
                listOf(Attachment(data = file.path, type = AttachmentType.IMAGE)), session.reply.id)
        }
        val n = nodes(session.openFromSheet(R.id.visualize))
        // The topic "Trip" is a node of its own, the root, alongside the four messages.
        assertEquals(setOf("Trip", "First", "Second", "Reply", "Photo"), n.keys)
        assertEquals(View.VISIBLE, n.getValue("Photo").findViewById<View>(R.id.imageView).visibility)
        // Left to right: one column per level; a parent is centred on its children.
        assertTrue(n.getValue("Trip").left < n.getValue("First").left)
        // First and Second share a parent, so they share a column.
        assertEquals(n.getValue("First").left, n.getValue("Second").left)
        assertTrue(n.getValue("First").left < n.getValue("Reply").left)
        // Reply is First's only child, so their centres line up, within 2 pixels.
        assertEquals(n.getValue("First").midY(), n.getValue("Reply").midY(), 2f)
        // Trip is centred between its two children: if First's centre is at 500 and Second's at
        // 700, Trip's must be at 600, within 2 pixels.
        assertEquals((n.getValue("First").midY() + n.getValue("Second").midY()) / 2, n.getValue("Trip").midY(), 2f)
    }

    @Test
    fun threadTreeHangsFromItsParentsOldestFirst() {
        val deep = Message(content = "Deep", time = Date(5000))
        runBlocking(Dispatchers.IO) { session.repo.createMessage(deep, session.topic.id, listOf(), session.reply.id) }
        val activity = session.launch()
        activity.navController().navigate(R.id.visualization_fragment,
            VisualizationFragmentArgs(session.topic.id, session.reply.id, "Reply").toBundle())
        AppTestSupport.idle()
        val n = nodes(activity)
        assertEquals(setOf("Trip", "First", "Reply", "Deep"), n.keys)
        val lefts = listOf("Trip", "First", "Reply", "Deep").map { n.getValue(it).left }
        assertEquals(lefts.sorted(), lefts)
        // The lefts rise in chain order and are all distinct: each level of Trip, First, Reply,
        // Deep takes its own column.
        assertEquals(4, lefts.distinct().size)
    }

    @Test
    fun changingOrientationLaysTheTreeOutTopToBottom() {
        val activity = session.openFromSheet(R.id.visualize)
        activity.findViewById<View>(R.id.topToBottom).performClick()
        // Idling lets the orientation change reach the graph before nodes() lays it out again.
        AppTestSupport.idle()
        val n = nodes(activity)
        assertTrue(n.getValue("Trip").top < n.getValue("First").top)
        // In this orientation, siblings share a row instead of a column, and the parent-child
        // check moves to the x centre.
        assertEquals(n.getValue("First").top, n.getValue("Second").top)
        assertTrue(n.getValue("First").top < n.getValue("Reply").top)
        assertEquals(n.getValue("First").midX(), n.getValue("Reply").midX(), 2f)
    }

    @Test
    fun tappingANodeOpensItsMessageSheet() {
        val activity = session.openFromSheet(R.id.visualize)
        assertTrue(activity.currentFragment() is VisualizationFragment)
        nodes(activity).getValue("Second").performClick()
        AppTestSupport.idle()
        // The cast fails if no sheet with this tag was shown.
        val sheet = activity.supportFragmentManager.findFragmentByTag("visualization_bottom_sheet")
            as MessageBottomSheetDialogFragment
        assertEquals("Second", sheet.dialog!!.findViewById<TextView>(R.id.messageBox).text.toString())
    }

    @Test
    fun savingTheTreeStoresItAsAnImage() {
        val activity = session.openFromSheet(R.id.visualize)
        // Lays the graph out first, so it has a size when it is saved.
        nodes(activity)
        activity.findViewById<View>(R.id.download).performClick()
        val resolver = shadowOf(activity.contentResolver)
        // Robolectric's shadow ContentResolver records each insert; the test idles up to 50 times
        // until the save shows up there.
        for (round in 1..50) if (resolver.insertStatements.isEmpty()) AppTestSupport.idle(5)
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.insertStatements.single().uri)
        // No delete means the saved entry was kept.
        assertTrue(resolver.deleteStatements.isEmpty())
    }
}
