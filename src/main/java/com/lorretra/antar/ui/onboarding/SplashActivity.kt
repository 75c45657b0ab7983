/*
 * Shows a splash for one second while it queues a one-time sample-database fetch and, on a
 * background thread, adopts the persona named Default as the user's own. The delayed callback then
 * opens onboarding or the topic list, depending on the completion flag, and finishes the splash.
 */
package com.lorretra.antar.ui.onboarding

import android.content.Intent
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager

import com.lorretra.antar.R
import com.lorretra.antar.data.AppDatabase
import com.lorretra.antar.ui.topic.TopicListActivity
import com.lorretra.antar.utilities.DEFAULT_PERSONA_ID_KEY
import com.lorretra.antar.utilities.FetchSamplesDatabaseWorker
import com.lorretra.antar.utilities.PreferenceHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Must run before the background block and the delayed check read preferences.
        PreferenceHelper.initialize(applicationContext)
        val fetchDb = OneTimeWorkRequestBuilder<FetchSamplesDatabaseWorker>().build()
        WorkManager.getInstance(applicationContext).enqueue(fetchDb)
        lifecycleScope.launch(Dispatchers.IO) {
            val db = AppDatabase.getInstance(applicationContext)
            db.topicsDao().getAll()

            //Update Default
            val existingPersonaId = PreferenceHelper.getString(DEFAULT_PERSONA_ID_KEY, "")
            // Runs only while no default persona id is stored: the Default persona's id is saved
            // and the persona is renamed Me, so later launches skip this step.
            if (existingPersonaId.isNullOrBlank()) {
                db.personaDao().getAll().firstOrNull { it.name == "Default" }?.let {
                    PreferenceHelper.putString(DEFAULT_PERSONA_ID_KEY, it.id)
                    db.personaDao().updateAll(it.copy(name = "Me"))
                }
            }

        }

        Handler().postDelayed({
            // A splash left by Back or replaced on rotation starts nothing; its successor does.
            if (isFinishing || isDestroyed) return@postDelayed
            if (PreferenceHelper.getBoolean(ONBOARDING_DONE, false))
                startActivity(Intent(this, TopicListActivity::class.java))
            else startActivity(Intent(this, OnboardingActivity::class.java))
            // Finishing keeps the splash out of the back stack.
            finish()
        }, 1000)

    }
}
