package com.lorretra.antar

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.lorretra.antar.data.AppDatabase
import com.lorretra.antar.data.MessageRepository
import com.lorretra.antar.utilities.PreferenceHelper
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Per test: a fresh app database and repository, and WorkManager in test mode (work runs at once,
 * on the calling thread, over an in-memory store).
 */
object AppTestSupport {
    val context: Context get() = ApplicationProvider.getApplicationContext()

    fun reset() {
        AppDatabase.destroyInstance()
        // Clears the repository singleton through reflection, so the next getInstance binds to the
        // new database's DAOs.
        MessageRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Every task runs on the calling thread, so work finishes before enqueue returns.
        val direct = Executor { it.run() }
        val configuration = Configuration.Builder().setExecutor(direct).setTaskExecutor(direct).build()
        // After this, WorkManager.getInstance returns this instance.
        WorkManagerImpl.setDelegate(WorkManagerImpl(context, configuration, WorkManagerTaskExecutor(direct), true))
        // Binds the preferences again for this test's context.
        PreferenceHelper.initialize(context)
    }

    fun database() = AppDatabase.getInstance(context)

    /** Runs a database call off the main thread, as Room requires, and waits for its result. */
    fun <T> onIo(block: () -> T): T = Executors.newSingleThreadExecutor().submit(Callable(block)).get()

    /** Runs the main looper until both it and the background work it waits for are idle. */
    fun idle(rounds: Int = 20) = repeat(rounds) {
        // The sleep gives background threads time to post back. The defaults add up to 20 rounds
        // of 20 ms, about 400 ms.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
