/*
 * Backs a topic list screen with MessageRepository: all topics and search results arrive as
 * LiveData paged lists of 25 items. A search runs whenever searchEntry gets a value. Writes are
 * launched on the IO dispatcher in viewModelScope and return nothing; Markdown export reports back
 * through exportedMarkdown.
 */
package com.lorretra.antar.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import androidx.paging.toLiveData

import com.lorretra.antar.data.MessageRepository
import com.lorretra.antar.data.Topic
import com.lorretra.antar.data.TopicPersonaCrossRef
import com.lorretra.antar.data.TopicWithPersonas
import com.lorretra.antar.utilities.MarkdownGenerator

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TopicListViewModel(val repository: MessageRepository) : ViewModel() {
    val topics: LiveData<PagedList<TopicWithPersonas>> = repository.getAllTopicsWithPersonas().toLiveData(25)

    val exportedMarkdown = MutableLiveData<Pair<Topic, String>>()

    val searchEntry: MutableLiveData<String> = MutableLiveData()
    var searchTerm = ""
    /**
     * Each new entry replaces the previous search source. For example, the entry say "hi" becomes
     * the term say hi*, which is also kept in searchTerm.
     */
    val resultTopics: LiveData<PagedList<TopicWithPersonas>> = Transformations.switchMap(searchEntry) {
        // Prefix match on the entry, with double quotes stripped
        val term = "$it*".replace("\"", "")
        searchTerm = term
        repository.searchTopic(term).toLiveData(25)
    }

    fun deleteTopic(topic: Topic) {
        viewModelScope.launch(Dispatchers.IO) { repository.deleteTopic(topic) }
    }

    /**
     * The persona join is inserted only when a default persona id is given, and only after the
     * topic, within the same coroutine.
     */
    fun createTopic(topicId: String, topicName: String, defaultPersonaId: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            val topic = Topic(
                id = topicId,
                name = topicName,
                description = "",
                time = Date(),
            )
            repository.createTopic(topic)
            defaultPersonaId?.let {
                repository.createTopicPersonaJoin(TopicPersonaCrossRef(topicId, it))
            }
        }
    }

    fun generateMarkdown(topic: Topic) {
        viewModelScope.launch(Dispatchers.IO) {
            val markdownGenerator = MarkdownGenerator(repository)
            val markdownContent = markdownGenerator.generateMarkdown(topic)
            // postValue is used because this runs off the main thread, and the topic is paired
            // with the text so the observer knows which topic was exported.
            exportedMarkdown.postValue(topic to markdownContent)
        }
    }

    fun updateTitle(topic: Topic) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.updateTopic(topic)
        }
    }
}
