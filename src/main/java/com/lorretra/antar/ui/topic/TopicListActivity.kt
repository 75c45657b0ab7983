package com.lorretra.antar.ui.topic

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lorretra.antar.R

/**
 * Hosts the navigation graph; its start destination is the session list.
 */
class TopicListActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout holds nav_host_fragment, which the screens and the tests look up by id.
        setContentView(R.layout.activity_topic_list)
    }
}
