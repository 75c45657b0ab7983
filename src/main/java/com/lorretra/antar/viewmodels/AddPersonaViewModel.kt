/*
 * Loads and saves personas for a screen, running each repository call in its own coroutine on the
 * IO dispatcher inside viewModelScope, so the calls stop when the ViewModel is cleared. The fetch
 * methods publish their results through the three LiveData fields, which the screen observes. The
 * write methods return at once and report neither completion nor errors.
 */
package com.lorretra.antar.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorretra.antar.data.MessageRepository
import com.lorretra.antar.data.Persona
import com.lorretra.antar.data.TopicPersonaCrossRef
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AddPersonaViewModel(val repository: MessageRepository) : ViewModel() {
    val personas = MutableLiveData<List<Persona>>()

    val recentPersonas = MutableLiveData<List<Persona>>()

    val persona = MutableLiveData<Persona>()

    fun createPersonaAndAssociate(
        persona: Persona,
        topicId: String
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.createPersona(persona)
            // Both writes run in the same coroutine, so the join row is created only after
            // createPersona returns.
            val topicPersonaCrossRef = TopicPersonaCrossRef(topicId, persona.id)
            repository.createTopicPersonaJoin(topicPersonaCrossRef)
        }
    }

    fun fetchPersonas() {
        viewModelScope.launch(Dispatchers.IO) {
            val fetchedPersonas = repository.getAllPersonas()
            // postValue is used because this runs off the main thread, where setValue is not
            // allowed; observers get the list on the main thread.
            personas.postValue(fetchedPersonas)
        }
    }

    fun fetchRecentlyUsedPersonas() {
        viewModelScope.launch(Dispatchers.IO) {
            val fetchedPersonas = repository.getRecentlyUsedPersonas()
            recentPersonas.postValue(fetchedPersonas)
        }
    }

    fun fetchPersona(personaId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val fetchedPersona = repository.getPersona(personaId)
            persona.postValue(fetchedPersona)
        }
    }

    fun associatePersona(topicPersonaCrossRef: TopicPersonaCrossRef) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.createTopicPersonaJoin(topicPersonaCrossRef)
        }
    }

    fun updatePersona(updatedPersona: Persona) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.updatePersona(updatedPersona)
        }
    }
}
