/*
 * Every provider builds its factory over the repository from getMessageRepository. The chat
 * factory comes from ChatViewModelFactory, and the other two come from the private factory helper.
 * That helper ignores the requested class and returns whatever its lambda builds.
 */
package com.lorretra.antar.utilities

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lorretra.antar.data.AppDatabase
import com.lorretra.antar.data.MessageRepository
import com.lorretra.antar.viewmodels.AddPersonaViewModel
import com.lorretra.antar.viewmodels.ChatViewModelFactory
import com.lorretra.antar.viewmodels.TopicListViewModel

/**
 * Hands the fragments their view-model factories, all over the one repository and database.
 */
object InjectorUtils {

    private fun getMessageRepository(context: Context): MessageRepository {
        val database = AppDatabase.getInstance(context.applicationContext)
        return MessageRepository.getInstance(
            database.topicsDao(), database.messageDao(), database.personaDao(), database.tagDao()
        )
    }

    fun provideChatViewModelFactory(context: Context, topicId: String?, parentId: String?) =
        ChatViewModelFactory(getMessageRepository(context), topicId, parentId)

    /**
     * The repository is fetched only when the factory's create runs, not when the factory is
     * built.
     */
    fun provideTopicListViewModelFactory(context: Context) = factory { TopicListViewModel(getMessageRepository(context)) }

    fun provideAddPersonaViewModelFactory(context: Context) = factory { AddPersonaViewModel(getMessageRepository(context)) }

    /**
     * The cast is unchecked, so a request for a different class is not caught here.
     */
    private fun factory(create: () -> ViewModel) = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = create() as T
    }
}
