/*
 * Robolectric tests of SplashActivity's routing and of its repair of the default persona.
 * launchSplash builds the activity, idles background work, advances the main looper by a second,
 * and returns the intent the splash started. The second test rebuilds the state of an older
 * install: an empty stored id and a persona named "Default". It then checks that the next launch
 * renames that persona to "Me" and stores its id, and that a later launch leaves the name alone.
 */
package com.lorretra.antar.ui.onboarding

import android.content.Intent
import com.lorretra.antar.AppTestSupport
import com.lorretra.antar.AppTestSupport.onIo
import com.lorretra.antar.ui.topic.TopicListActivity
import com.lorretra.antar.utilities.DEFAULT_PERSONA_ID_KEY
import com.lorretra.antar.utilities.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @Before
    fun setUp() = AppTestSupport.reset()

    private fun launchSplash(): Intent? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        AppTestSupport.idle()
        // Advancing the clock one second lets a delayed start run; the result is null if the
        // splash started nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return shadowOf(splash).nextStartedActivity
    }

    @Test
    fun opensOnboardingOnFirstRunAndTheSessionListOnceOnboardingIsDone() {
        assertEquals(OnboardingActivity::class.java.name, launchSplash()!!.component!!.className)
        // With the flag set, the same launch now goes to the session list.
        PreferenceHelper.putBoolean(ONBOARDING_DONE, true)
        assertEquals(TopicListActivity::class.java.name, launchSplash()!!.component!!.className)
    }

    @Test
    fun renamesTheSeededDefaultPersonaToMeAndStoresItsIdOnce() {
        val personas = AppTestSupport.database().personaDao()
        launchSplash()
        // an install seeded before the id was stored
        PreferenceHelper.putString(DEFAULT_PERSONA_ID_KEY, "")
        // The name depends on whether the first launch already renamed the seeded persona, so both
        // are accepted.
        val seeded = onIo { personas.getAll().first { it.name == "Me" || it.name == "Default" } }
        onIo { personas.updateAll(seeded.copy(name = "Default")) }

        launchSplash()
        assertEquals("Me", onIo { personas.getAll().first { it.id == seeded.id }.name })
        assertEquals(seeded.id, PreferenceHelper.getString(DEFAULT_PERSONA_ID_KEY, ""))

        // The id is stored by now, so this later launch must not rename the persona again.
        onIo { personas.updateAll(seeded.copy(name = "Default")) }
        launchSplash()
        assertEquals("Default", onIo { personas.getAll().first { it.id == seeded.id }.name })
    }
}
