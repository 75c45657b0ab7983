/*
 * Shows the swipeable onboarding pages with a dot indicator, swaps the dots for a get-started
 * button on the last page, and reports page selection and screen visibility to analytics. Tapping
 * the button stores completion in the default shared preferences under ONBOARDING_DONE and opens
 * the topic list as a fresh task.
 */
package com.lorretra.antar.ui.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import androidx.viewpager.widget.ViewPager

import com.jem.liquidswipe.LiquidSwipeViewPager
import com.lorretra.antar.R
import com.lorretra.antar.ui.topic.TopicListActivity
import com.lorretra.antar.utilities.AnalyticsManager
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator

/**
 * Preference key that the splash screen also reads to decide whether to skip onboarding.
 */
internal val ONBOARDING_DONE = "new_onboarding_done"

class OnboardingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
        val viewPager = findViewById<LiquidSwipeViewPager>(R.id.viewpager)
        viewPager.adapter = CustomFragmentPagerAdapter(supportFragmentManager)
        findViewById<DotsIndicator>(R.id.dots_indicator).setViewPager(viewPager)
        findViewById<LiquidSwipeViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // With four pages only position 3 shows the button; any earlier position,
                // including while dragging back from the last page, brings the dots back.
                if (position == pages.size - 1) {
                    findViewById<DotsIndicator>(R.id.dots_indicator).visibility = View.GONE
                    findViewById<Button>(R.id.get_started).visibility = View.VISIBLE
                } else {
                    findViewById<DotsIndicator>(R.id.dots_indicator).visibility = View.VISIBLE
                    findViewById<Button>(R.id.get_started).visibility = View.GONE
                }
            }

            override fun onPageSelected(position: Int) {
                AnalyticsManager.onboardingPage(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        findViewById<Button>(R.id.get_started).setOnClickListener {
            PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()
                .putBoolean(ONBOARDING_DONE, true).apply()
            val intent = Intent(this, TopicListActivity::class.java);
            // Clearing the task drops onboarding from the back stack, so Back from the topic list
            // does not return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        }
    }

    /**
     * Paired with onStop, so each time the screen becomes visible an onboarding span is started
     * and later stopped.
     */
    override fun onStart() {
        super.onStart()
        AnalyticsManager.startOnboarding()
    }

    override fun onStop() {
        super.onStop()
        AnalyticsManager.stopOnboarding()
    }
}
