/*
 * Callbacks through which the add-persona sheet reports the user's choice.
 */
package com.lorretra.antar.persona

import com.lorretra.antar.data.Persona

interface AddPersonaListener {
    fun onPersonaUpdated(persona: Persona)
    fun onPersonaChoosen(persona: Persona)
    fun onCreateNewPersona(topicId: String?)
}
