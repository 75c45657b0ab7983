/*
 * Returns a ChatViewModel built from the stored repository, topicId and parentId, whatever
 * modelClass is asked for.
 */
package com.lorretra.antar.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lorretra.antar.data.MessageRepository

class ChatViewModelFactory(private val repository: MessageRepository, private val topicId: String?, private val parentId: String?) :
    ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ChatViewModel(repository, topicId, parentId) as T
    }
}
