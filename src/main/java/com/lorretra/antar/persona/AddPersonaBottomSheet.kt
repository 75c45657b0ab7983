/*
 * Shows a bottom sheet that lets the user attach a persona to a topic, using two lists: a
 * three-column grid of all personas and a horizontal row of recently used ones. On view creation
 * it reads the topic id from its arguments, observes the view model's two LiveData lists, then
 * asks the view model to fetch both. Each emission rebuilds the matching RecyclerView's layout
 * manager and adapter. Tapping any persona records a topic–persona cross-reference through the
 * view model, logs an analytics event, notifies the registered listener and closes the sheet.
 * Tapping the new-persona card instead closes the sheet and hands the topic id to the listener.
 */
package com.lorretra.antar.persona

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvitia.avatarbuilder.AvatarView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorretra.antar.R
import com.lorretra.antar.data.Persona
import com.lorretra.antar.data.TopicPersonaCrossRef
import com.lorretra.antar.utilities.AnalyticsManager
import com.lorretra.antar.utilities.InjectorUtils
import com.lorretra.antar.viewmodels.AddPersonaViewModel

/**
 * Instances come from newInstance, which guarantees the "topic_id" argument is present. The
 * constructor stays public so the system can recreate a shown sheet.
 */
class AddPersonaBottomSheet : BottomSheetDialogFragment() {
    /**
     * Created lazily through the factory on first access, which happens in onViewCreated or later,
     * when requireContext is valid.
     */
    private val viewModel: AddPersonaViewModel by viewModels {
        InjectorUtils.provideAddPersonaViewModelFactory(requireContext())
    }
    /**
     * Set only through addPersonaListener and not kept in the arguments, so a sheet the system
     * recreates has no listener until the host registers one again. Until then, every ?.
     * notification does nothing.
     */
    private var personaListener: AddPersonaListener? = null
    /**
     * Filled from the "topic_id" argument in onViewCreated and read by both adapters' click
     * handlers when they build cross-references.
     */
    private var topicId: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_persona, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            // Read here rather than in onCreate, so topicId stays null until the view exists.
            topicId = it.getString("topic_id")
        }
        // Bound to viewLifecycleOwner, so updates stop once the sheet's view is destroyed; each
        // emission replaces the whole grid.
        viewModel.personas.observe(viewLifecycleOwner, Observer {
            fillPersonas(it)
        })

        viewModel.recentPersonas.observe(viewLifecycleOwner, Observer { personas ->
            fillRecentlyUsedPersonas(personas)
        })

        // Dismisses first, then passes topicId (which may be null) so the listener can start
        // persona creation for that topic.
        requireView().findViewById<CardView>(R.id.newPersona).setOnClickListener {
            dismiss()
            personaListener?.onCreateNewPersona(topicId)
        }
        viewModel.fetchPersonas()
        viewModel.fetchRecentlyUsedPersonas()
    }

    /**
     * Each emission installs a fresh vertical GridLayoutManager with three columns and a fresh
     * adapter, rather than reusing the previous ones.
     */
    private fun fillPersonas(personas: List<Persona>) {
        requireView().findViewById<RecyclerView>(R.id.personaList).layoutManager =
            GridLayoutManager(
                requireContext(),
                3,
                GridLayoutManager.VERTICAL,
                false
            )
        val personaGridAdapter = PersonaGridAdapter(personas)
        requireView().findViewById<RecyclerView>(R.id.personaList).adapter =
            personaGridAdapter
        // The adapter already holds the list from its constructor; update assigns the same list
        // again and calls notifyDataSetChanged.
        personaGridAdapter.update(personas)
    }

    /**
     * Follows the same pattern as fillPersonas, but builds a single horizontal row in
     * personaList1.
     */
    private fun fillRecentlyUsedPersonas(personas: List<Persona>) {
        requireView().findViewById<RecyclerView>(R.id.personaList1).layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        val recentPersonaAdapter = RecentlyUsedPersonaAdapter(personas)
        requireView().findViewById<RecyclerView>(R.id.personaList1).adapter =
            recentPersonaAdapter
        recentPersonaAdapter.update(personas)
    }

    /**
     * The host calls this after creating the sheet; events fired before it is called reach no one.
     */
    fun addPersonaListener(addpersonaListener: AddPersonaListener) {
        personaListener = addpersonaListener
    }

    /**
     * Declared inner so its click handler can reach the sheet's viewModel, topicId,
     * personaListener and dismiss.
     */
    inner class PersonaGridAdapter(private var values: List<Persona>) :
        RecyclerView.Adapter<PersonaGridAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.persona_item_circular_big, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = values[position]
            // The cross-reference is submitted with the current topicId before the listener is
            // told, and the sheet is dismissed last.
            holder.itemView.setOnClickListener {
                viewModel.associatePersona(
                    TopicPersonaCrossRef(
                        topicId!!,
                        item.id
                    )
                )
                AnalyticsManager.addedPersona()
                personaListener?.onPersonaChoosen(item)
                dismiss()
            }
            // Shows the avatar from item.url, tints the background with item.color parsed as a
            // color string such as "#FF5722", and shows the name's first character, so "Robot"
            // gives "R".
            holder.itemView.findViewById<AvatarView>(R.id.customAvatarMaker).loadImage(item.url)
            holder.itemView.findViewById<RelativeLayout>(R.id.personaBg).backgroundTintList =
                ColorStateList.valueOf(Color.parseColor(item.color))
            holder.itemView.findViewById<TextView>(R.id.personaInitial).text =
                item.name[0].toString()
            holder.itemView.findViewById<TextView>(R.id.personaName).text = item.name
        }

        override fun getItemCount(): Int = values.size

        /**
         * Replaces the list wholesale; notifyDataSetChanged then rebinds every visible row.
         */
        fun update(personas: List<Persona>) {
            values = personas
            notifyDataSetChanged()
        }

        inner class ViewHolder(view: View) :
            RecyclerView.ViewHolder(view)
    }

    /**
     * Binds and handles clicks exactly like PersonaGridAdapter; only the inflated item layout,
     * persona_item_circular, differs.
     */
    inner class RecentlyUsedPersonaAdapter(private var values: List<Persona>) :
        RecyclerView.Adapter<RecentlyUsedPersonaAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.persona_item_circular, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = values[position]
            holder.itemView.setOnClickListener {
                viewModel.associatePersona(
                    TopicPersonaCrossRef(
                        topicId!!,
                        item.id
                    )
                )
                AnalyticsManager.addedPersona()
                personaListener?.onPersonaChoosen(item)
                dismiss()
            }
            holder.itemView.findViewById<AvatarView>(R.id.customAvatarMaker).loadImage(item.url)
            holder.itemView.findViewById<RelativeLayout>(R.id.personaBg).backgroundTintList =
                ColorStateList.valueOf(Color.parseColor(item.color))
            holder.itemView.findViewById<TextView>(R.id.personaInitial).text =
                item.name[0].toString()
            holder.itemView.findViewById<TextView>(R.id.personaName).text = item.name
        }

        override fun getItemCount(): Int = values.size

        fun update(personas: List<Persona>) {
            values = personas
            notifyDataSetChanged()
        }

        inner class ViewHolder(view: View) :
            RecyclerView.ViewHolder(view)
    }

    companion object {
        /**
         * The only shown builder, and it sets the "topic_id" argument that onViewCreated reads.
         */
        fun newInstance(topicId: String) =
            AddPersonaBottomSheet().apply {
                arguments = Bundle().apply {
                    putString("topic_id", topicId)
                }
            }
    }
}
