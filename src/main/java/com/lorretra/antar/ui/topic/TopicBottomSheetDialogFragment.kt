/*
 * Shows one saved session's details in a bottom sheet: its title in an editable box, a row of
 * circular badges for its personas, and buttons to delete, export, visualize or replay it. The
 * opening screen builds the sheet with the session and then hands in callbacks through the
 * setters. Each button logs an analytics event, runs its callback if one was set, and closes the
 * sheet. Title edits are passed out through OnTitleChangedListener, but only for sessions of the
 * user type; other sessions get a disabled box. The callbacks exist only in memory, so they have
 * to be set on each new instance.
 */
package com.lorretra.antar.ui.topic

import android.app.Dialog
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.fenvitia.avatarbuilder.AvatarView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorretra.antar.R
import com.lorretra.antar.data.SessionType
import com.lorretra.antar.data.Topic
import com.lorretra.antar.data.TopicWithPersonas
import com.lorretra.antar.utilities.AnalyticsManager
import com.lorretra.antar.utilities.getDp

import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TopicBottomSheetDialogFragment(
    private val topicWithPersonas: TopicWithPersonas,
) : BottomSheetDialogFragment() {
    // The system recreates a shown sheet (rotation, process restore) through a no-argument
    // constructor. The session and the callbacks live only in the screen that opened the sheet, so
    // the recreated sheet closes at once; its placeholder session is never shown.
    constructor() : this(TopicWithPersonas(Topic(name = "", description = "", time = Date()), listOf()))

    /**
     * Each callback starts null, so a button whose callback was never set just logs its event and
     * closes the sheet.
     */
    private var deleteListener: View.OnClickListener? = null
    private var exportListener: View.OnClickListener? = null
    private var visualizeListener: View.OnClickListener? = null
    private var replayListener: View.OnClickListener? = null
    /**
     * Receives the full title text after each edit, and stays null unless setTitleChangedListener
     * is called.
     */
    private var titleChangedListener: OnTitleChangedListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a rebuilt instance receives a saved bundle here, so this is the point where that
        // instance closes itself.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

        // Show the sheet fully expanded, with a peek height of the whole screen
        dialog.setOnShowListener { dialogInterface ->
            val d = dialogInterface as BottomSheetDialog
            // The container with the library's own id is looked up on show, once the dialog's
            // content exists; the !! makes a missing container crash rather than continue.
            val bottomSheet = d.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)!!
            val behavior = BottomSheetBehavior.from(bottomSheet)
            // Peek height is the whole screen height in pixels, taken from the system display
            // metrics rather than from this window.
            behavior.peekHeight = Resources.getSystem().displayMetrics.heightPixels
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.topic_bottom_sheet, container, false)

        // The options button acts as delete: it logs the deletion before the callback runs, and
        // closes the sheet afterwards whether or not a callback was set.
        view.findViewById<ImageButton>(R.id.options)
            .setOnClickListener {
                AnalyticsManager.logDeletedSession()
                deleteListener?.onClick(it)
                dismiss()
            }

        view.findViewById<ImageButton>(R.id.export)
            .setOnClickListener {
                AnalyticsManager.exportedSessionCount()
                exportListener?.onClick(it)
                dismiss()
            }

        // Same order as the other actions: log the event, pass the tapped view to the callback,
        // then dismiss.
        view.findViewById<Button>(R.id.visualize)
            .setOnClickListener {
                AnalyticsManager.visualizedSessionCount()
                visualizeListener?.onClick(it)
                dismiss()
            }

        view.findViewById<ImageButton>(R.id.replay)
            .setOnClickListener {
                AnalyticsManager.replaySessionCount()
                replayListener?.onClick(it)
                dismiss()
            }

        // Done only closes the sheet; nothing is logged and no callback runs.
        view.findViewById<Button>(R.id.doneButton)
            .setOnClickListener {
                dismiss()
            }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AnalyticsManager.sessionDetailsOpened()
        // The title is filled before the watcher below is attached, so loading it does not report
        // a change to the listener.
        requireView().findViewById<EditText>(R.id.messageBox).setText(topicWithPersonas.topic.name)

        fillPersonas()

        // The type is stored as a string, so it is compared with the enum constant's name; only
        // sessions of the user type can be renamed.
        if (topicWithPersonas.topic.type == SessionType.USER.name) {
            requireView().findViewById<EditText>(R.id.messageBox)
                .addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }

                    override fun afterTextChanged(s: Editable?) {
                        // Each edit sends the whole current text, e.g. typing "ab" into an empty
                        // box sends "a" and then "ab".
                        titleChangedListener?.onTitleChanged(s.toString())
                    }
                })
        } else {
            // Sessions of other types still show their title, but it cannot be edited.
            requireView().findViewById<EditText>(R.id.messageBox).isEnabled = false
        }
    }

    private fun fillPersonas() {
        // The coroutine starts on the IO dispatcher, but all of its work runs in the Main context,
        // since inflating views and adding them to the layout must happen on the main thread;
        // being tied to lifecycleScope, it is cancelled when the fragment is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                // One badge per persona is appended in list order; an empty list leaves the row
                // empty.
                topicWithPersonas.personas.forEach { persona ->
                    val view =
                        LayoutInflater.from(requireContext())
                            .inflate(R.layout.persona_item_circular, null)
                    view.findViewById<TextView>(R.id.personaName).text = persona.name
                    view.findViewById<AvatarView>(R.id.customAvatarMaker).loadImage(persona.url)
                    view.findViewById<TextView>(R.id.personaName)
                        .setTextColor(requireContext().getColor(R.color.colorPrimaryFont))
                    // persona.color goes through Color.parseColor, so it must be a color string
                    // that method accepts, such as "#FF8800".
                    view.findViewById<RelativeLayout>(R.id.personaBg).backgroundTintList =
                        ColorStateList.valueOf(
                            Color.parseColor(persona.color),
                        )
                    // Width and height get the same value from 45.getDp(), so the badge is square.
                    view.findViewById<RelativeLayout>(R.id.personaBg).layoutParams.height =
                        45.getDp()
                    view.findViewById<RelativeLayout>(R.id.personaBg).layoutParams.width =
                        45.getDp()
                    // The badge shows the first character of the name, upper-cased with the device
                    // locale, e.g. "river" shows "R".
                    view.findViewById<TextView>(R.id.personaInitial).text =
                        persona.name[0].toString().uppercase(Locale.getDefault())
                    view.findViewById<TextView>(R.id.personaInitial)
                        .setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)

                    requireView().findViewById<LinearLayout>(R.id.persona_list).apply {
                        addView(view)
                    }
                }
            }
        }
    }

    /**
     * The setters only store the callback; they are called by the opening screen and last only as
     * long as this instance.
     */
    fun setDeleteListener(callback: View.OnClickListener) {
        deleteListener = callback
    }

    fun setExportListener(callback: View.OnClickListener) {
        exportListener = callback
    }

    fun setVisualizeListener(callback: View.OnClickListener) {
        visualizeListener = callback
    }

    fun setReplayListener(callback: View.OnClickListener) {
        replayListener = callback
    }

    fun setTitleChangedListener(listener: OnTitleChangedListener) {
        titleChangedListener = listener
    }

    interface OnTitleChangedListener {
        fun onTitleChanged(text: String)
    }
}
