/*
 * A Robolectric test of the onboarding pager's last page. It jumps to page index 3, checks that
 * the dots give way to a "Get started" button, and clicks that button. The click must record
 * ONBOARDING_DONE in PreferenceHelper and start TopicListActivity.
 */
package com.lorretra.antar.ui.onboarding

import android.view.View
import android.widget.Button
import androidx.viewpager.widget.ViewPager
import com.lorretra.antar.AppTestSupport
import com.lorretra.antar.R
import com.lorretra.antar.ui.topic.TopicListActivity
import com.lorretra.antar.utilities.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnboardingActivityTest {
    @Test
    fun lastPageShowsGetStartedWhichOpensTheSessionListAndRecordsOnboardingDone() {
        AppTestSupport.reset()
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        val getStarted = activity.findViewById<Button>(R.id.get_started)

        // Jumps straight to index 3, the fourth page, without smooth scrolling, so no animation
        // needs to finish.
        activity.findViewById<ViewPager>(R.id.viewpager).setCurrentItem(3, false)
        AppTestSupport.idle()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.dots_indicator).visibility)
        assertEquals(View.VISIBLE, getStarted.visibility)
        assertEquals("Get started", getStarted.text.toString())

        getStarted.performClick()
        assertTrue(PreferenceHelper.getBoolean(ONBOARDING_DONE, false))
        // Robolectric records the started intent instead of launching the activity, so the test
        // reads its target class.
        assertEquals(TopicListActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
