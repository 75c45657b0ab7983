/*
 * When a persona row is tapped, records analytics, makes that persona the fragment's selected one,
 * tries to send a message, and recolours the send button before redrawing both lists.
 */
package com.lorretra.antar.ui.message

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import com.lorretra.antar.R
import com.lorretra.antar.data.Persona
import com.lorretra.antar.utilities.AnalyticsManager

class PersonaAdapterClickListener(
    private val adapter: ChatFragment.PersonaAdapter,
    private val persona: Persona
) : View.OnClickListener {

    override fun onClick(view: View) {
        val persona = view.tag as Persona
        AnalyticsManager.personaChange()
        adapter.fragment.selectedPersonaId = persona.id
        // The second analytics event fires only when sendMessage returns non-null.
        if (adapter.fragment.sendMessage() != null) {
            AnalyticsManager.recordMessageAddedByTappingPersona()
        }
        // Requires the fragment's view to exist, because view!! throws otherwise.
        adapter.fragment
            .view!!
            .findViewById<RelativeLayout>(R.id.send)
            .backgroundTintList = ColorStateList.valueOf(Color.parseColor(this.persona.color))
        // Both adapters are redrawn in full so every row rebinds against the new selection.
        adapter.notifyDataSetChanged()
        adapter.fragment.adapter?.notifyDataSetChanged()
    }
}
