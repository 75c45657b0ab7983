package com.lorretra.antar.utilities.custom

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.fenvitia.avatarbuilder.AvatarParams

/**
 * Shows a single-choice list of arrayOfOptions under title; on "Done" the chosen option is mapped
 * to an enum through AvatarParams.getEnumValue using the title as the key.
 */
class CustomizeDialog(private val title: String, private val arrayOfOptions: Array<String>) : DialogFragment() {
    // The system recreates a shown dialog (rotation, process restore) through a no-argument
    // constructor. The options and the listener live only in the sheet that opened it, so the
    // recreated dialog closes at once.
    constructor() : this("", arrayOf())

    lateinit var builder: AlertDialog.Builder

    var position = 0

    interface CustomChooseListener {
        fun onSelected(value: Enum<*>?)
    }

    var mListener: CustomChooseListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The builder is made here because onCreateDialog runs after attach and needs a Context;
        // calling onCreateDialog before attach would hit an uninitialised lateinit.
        builder = AlertDialog.Builder(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Item 0 starts checked and position starts at 0, so "Done" without a tap reports the
        // first option; an empty arrayOfOptions would throw on that index.
        return builder.setTitle(title)
            .setSingleChoiceItems(arrayOfOptions, 0) { dialog, which ->
                position = which
            }
            .setPositiveButton("Done") { dialog, id ->
                mListener?.onSelected(AvatarParams.getEnumValue(title, arrayOfOptions[position]))
            }
            .setNegativeButton("Cancel") { dialog, id ->
            }.create()
    }

    fun addListener(listener: CustomChooseListener) {
        mListener = listener
    }
}
