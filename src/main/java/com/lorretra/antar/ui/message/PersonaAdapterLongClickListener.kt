/*
 * On long press, opens PersonaEditBottomSheetDialogFragment with two actions. One detaches this
 * persona from the fragment's topic through the view model, and the other opens
 * CustomPersonaBottomSheet for editing, with the fragment as its listener.
 */
package com.lorretra.antar.ui.message

import android.view.View
import com.lorretra.antar.data.Persona
import com.lorretra.antar.persona.CustomPersonaBottomSheet
import com.lorretra.antar.utilities.AnalyticsManager

class PersonaAdapterLongClickListener(
    private val adapter: ChatFragment.PersonaAdapter,
    private val persona: Persona
) : View.OnLongClickListener {

    override fun onLongClick(view: View?): Boolean {
        AnalyticsManager.editingPersona()
        val detachFunction = {
            adapter.fragment.viewModel.detachPersona(adapter.fragment.topicId, persona.id)
        }
        val editFunction = {
            CustomPersonaBottomSheet.newInstance(
                adapter.fragment.topicId!!,
                persona.id,
            ).apply {
                addPersonaListener(adapter.fragment)
            }.let { it.show(adapter.fragment.requireActivity().supportFragmentManager, it.tag) }
        }
        val fragment = PersonaEditBottomSheetDialogFragment(editFunction, detachFunction)
        fragment.show(
            adapter.fragment.requireActivity().supportFragmentManager,
            fragment.tag
        )
        // Returning true consumes the long press, so no click follows it.
        return true
    }
}
