/*
 * VizSession writes a fixed session into the test database when it is constructed, so
 * AppTestSupport.reset() must run first, as the tests do in setUp. launch() then starts
 * TopicListActivity through Robolectric. openFromSheet goes on to open the first row's options
 * sheet and tap one of its options. The two extensions find the NavHostFragment by
 * nav_host_fragment, giving tests the nav controller or the fragment on screen.
 */
package com.lorretra.antar.viz

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.lorretra.antar.AppTestSupport
import com.lorretra.antar.R
import com.lorretra.antar.data.Message
import com.lorretra.antar.data.MessageRepository
import com.lorretra.antar.data.Topic
import com.lorretra.antar.ui.topic.TopicListActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import java.util.Date

/** A session "Trip" with messages First and Second, and Reply in First's thread. */
class VizSession {
    val repo: MessageRepository = AppTestSupport.database().let {
        MessageRepository.getInstance(it.topicsDao(), it.messageDao(), it.personaDao(), it.tagDao())
    }
    /**
     * The fixed times from 1000 to 4000 give a set oldest-first order.
     */
    val topic = Topic(name = "Trip", description = "", time = Date(1000))
    val first = Message(content = "First", time = Date(2000))
    val second = Message(content = "Second", time = Date(3000))
    val reply = Message(content = "Reply", time = Date(4000))

    init {
        // The topic is created first because each message needs topic.id, and Reply comes after
        // First because it takes first.id as its parent. runBlocking makes sure every row exists
        // before construction returns.
        runBlocking(Dispatchers.IO) {
            repo.createTopic(topic)
            repo.createMessage(first, topic.id, listOf(), null)
            repo.createMessage(second, topic.id, listOf(), null)
            repo.createMessage(reply, topic.id, listOf(), first.id)
        }
    }

    /**
     * Set by launch(); reading it earlier throws. ReplayTest recreates the activity through it.
     */
    lateinit var controller: ActivityController<TopicListActivity>

    /** Opens the session list, the session's sheet, and taps the sheet's option [optionId]. */
    fun launch(): AppCompatActivity {
        // Robolectric's setup() moves the activity through create, start and resume, making it
        // visible.
        controller = Robolectric.buildActivity(TopicListActivity::class.java).setup()
        return controller.get().also { AppTestSupport.idle() }
    }

    fun openFromSheet(optionId: Int): AppCompatActivity {
        val activity = launch()
        val list = activity.findViewById<RecyclerView>(R.id.topic_list)
        // measure(0, 0) passes UNSPECIFIED specs. Without this layout there is no view holder at
        // position 0, and the !! below fails.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.options).performClick()
        AppTestSupport.idle()
        // The cast fails if the options tap did not show a sheet with this tag.
        val sheet = activity.supportFragmentManager.findFragmentByTag("topic_bottom_sheet") as DialogFragment
        sheet.dialog!!.findViewById<View>(optionId).performClick()
        AppTestSupport.idle()
        return activity
    }
}

fun AppCompatActivity.navController() =
    (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

/**
 * The !! fails when the NavHostFragment has no primary navigation fragment yet.
 */
fun AppCompatActivity.currentFragment() =
    (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment!!
