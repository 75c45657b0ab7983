package com.lorretra.antar.ui.message

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorretra.antar.R

/**
 * Sheet shown on a persona long-press in the chat: "edit" runs editFunction, "remove" runs
 * detachFunction; either closes the sheet first.
 */
class PersonaEditBottomSheetDialogFragment(
    private val editFunction: () -> Unit,
    private val detachFunction: () -> Unit
) : BottomSheetDialogFragment() {
    // The system recreates a shown sheet (rotation, process restore) through a no-argument
    // constructor. The actions live only in the screen that opened it, so it closes at once.
    constructor() : this({}, {})

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On restore this sheet holds the empty actions, so it must close before a button can run
        // them.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_persona_edit, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.edit).setOnClickListener {
            // Both buttons dismiss before running their action, so the action runs while the sheet
            // is already closing.
            dismiss()
            editFunction()
        }
        view.findViewById<Button>(R.id.remove).setOnClickListener {
            dismiss()
            detachFunction()
        }
    }
}
