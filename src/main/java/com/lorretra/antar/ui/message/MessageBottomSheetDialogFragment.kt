/*
 * Shows one message in a fully expanded bottom sheet where it can be edited, given to a persona,
 * deleted, opened as a thread or passed on to be visualized, linked or made into a session. The
 * opening screen passes the message and personas through the constructor and registers callbacks
 * through the setter methods before the sheet is used. Each button logs or tags as needed, calls
 * its callback if one is set, and dismisses the sheet. Text edits are reported on every change,
 * and onDismiss calls the done callback. For any session type other than USER, the persona list,
 * edit reporting and most buttons are dropped.
 */
package com.lorretra.antar.ui.message

import android.app.Dialog
import android.content.DialogInterface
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
import com.lorretra.antar.data.Message
import com.lorretra.antar.data.MessageWithAttachment
import com.lorretra.antar.data.Persona
import com.lorretra.antar.data.SessionType
import com.lorretra.antar.utilities.AnalyticsManager
import com.lorretra.antar.utilities.getDp

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * showOptions controls only the visualize, link and create-session buttons. A non-USER sessionType
 * hides more than that. currentPersonaId picks which persona is drawn at full opacity.
 */
class MessageBottomSheetDialogFragment(
    val message: MessageWithAttachment,
    val personas: Collection<Persona>,
    val currentPersonaId: String?, val showOptions: Boolean = false,
    val sessionType: SessionType = SessionType.USER
) :
    BottomSheetDialogFragment() {
    // The system recreates a shown sheet (rotation, process restore) through a no-argument
    // constructor. The message and the callbacks live only in the screen that opened the sheet, so
    // the recreated sheet closes at once; its placeholder message is never shown.
    constructor() : this(MessageWithAttachment(Message(content = "", time = Date()), listOf(), listOf()), listOf(), null)

    /**
     * Each callback stays null until its setter runs. A button whose callback is null still logs
     * and dismisses. None of these fields survive recreation.
     */
    private var deleteListener: View.OnClickListener? = null
    private var sessionListener: View.OnClickListener? = null
    private var createSessionListener: View.OnClickListener? = null
    private var visualizationListner: View.OnClickListener? = null
    private var linkListener: View.OnClickListener? = null
    private var doneListener: View.OnClickListener? = null
    private var contentChangedListener: OnContentChangedListener? = null
    private var personaChangeListener: OnPersonaChangeListener? = null

    interface OnPersonaChangeListener {
        fun onPersonaSelected(persona: Persona)
    }

    interface OnContentChangedListener {
        fun onContentChagned(text: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // savedInstanceState is non-null only when the sheet is being rebuilt, so a freshly shown
        // sheet stays open.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

        dialog.setOnShowListener {
            val bottomSheetDialog = it as BottomSheetDialog
            val parentLayout = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)

            // Peek height is the whole screen height in pixels, so the collapsed state cannot cut
            // the content off. The state is then forced to expanded.
            val behaviour = BottomSheetBehavior.from(parentLayout!!)
            behaviour.peekHeight = Resources.getSystem().displayMetrics.heightPixels
            behaviour.state = BottomSheetBehavior.STATE_EXPANDED
        }

        return dialog
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the main layout
        val view = inflater.inflate(R.layout.message_bottom_sheet, container, false)

        // Find and set up the options button
        view.findViewById<ImageButton>(R.id.options).setOnClickListener {
            // The deletion is logged before the callback runs, so it is counted even when no
            // delete callback is set.
            AnalyticsManager.logMessageDeleted()
            deleteListener?.onClick(it)
            dismiss()
        }

        // Find and set up the session button
        view.findViewById<Button>(R.id.session).setOnClickListener {
            AnalyticsManager.threadMessageStartCount()
            sessionListener?.onClick(it)
            dismiss()
        }
        // A message with children already has a thread, so the same button opens that thread
        // instead of starting one.
        if (message.children.isNotEmpty()) {
            view.findViewById<Button>(R.id.session).text = "Go to Thread"
        }

        // Find and set up the done button
        // dismiss() reaches onDismiss, which runs the done callback once.
        view.findViewById<Button>(R.id.doneButton).setOnClickListener {
            dismiss()
        }

        // Find and set up the visualization button
        view.findViewById<ImageButton>(R.id.visualize).setOnClickListener {
            // The tag carries the message to the callback, which receives only this view.
            it.tag = message
            visualizationListner?.onClick(it)
            dismiss()
        }

        // Find and set up the link button
        view.findViewById<ImageButton>(R.id.link).setOnClickListener {
            it.tag = message
            linkListener?.onClick(it)
            dismiss()
        }

        view.findViewById<ImageButton>(R.id.createSession).setOnClickListener {
            it.tag = message
            // Unlike the other buttons, this one dismisses before calling its callback. The tag
            // set above still reaches that callback.
            dismiss()
            createSessionListener?.onClick(it)
        }

        // Hidden with GONE, so the remaining buttons close the gap.
        if (!showOptions) {
            view.findViewById<ImageButton>(R.id.visualize).visibility = View.GONE
            view.findViewById<ImageButton>(R.id.link).visibility = View.GONE
            view.findViewById<ImageButton>(R.id.createSession).visibility = View.GONE

        }
        // Outside a USER session, the session button survives only when there is a thread to open.
        // For example, a message with two children keeps a visible "Go to Thread" button.
        if(sessionType!=SessionType.USER){
            view.findViewById<ImageButton>(R.id.visualize).visibility = View.GONE
            view.findViewById<ImageButton>(R.id.options).visibility = View.GONE
            view.findViewById<ImageButton>(R.id.link).visibility = View.GONE
            view.findViewById<ImageButton>(R.id.createSession).visibility = View.GONE
            view.findViewById<TextView>(R.id.textView3).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.persona_list).visibility = View.GONE

            if(message.children.isEmpty()){
                view.findViewById<Button>(R.id.session).visibility = View.GONE
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The initial text is set before the watcher is attached further down. Loading the content
        // therefore never fires the content-changed callback.
        requireView().findViewById<EditText>(R.id.messageBox).setText(message.message.content)
        AnalyticsManager.messagedOpened()
        // Returning here leaves the persona list empty and the watcher unattached, so edits in a
        // non-USER session are not reported.
        if(sessionType != SessionType.USER)
            return
        fillPersonas()
        requireView().findViewById<EditText>(R.id.messageBox).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Not needed for this implementation
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Not needed for this implementation
            }

            override fun afterTextChanged(editable: Editable?) {
                // The whole current text is sent on every change, not just the changed part.
                contentChangedListener?.onContentChagned(editable.toString())
            }
        })
    }

    /**
     * Each setter replaces any earlier callback of its kind. Only one listener per action is kept.
     */
    fun setDeleteListener(callback: View.OnClickListener) {
        deleteListener = callback
    }

    fun setSessionListener(callback: View.OnClickListener) {
        sessionListener = callback
    }

    fun onCreateSessionListener(callback: View.OnClickListener) {
        createSessionListener = callback
    }

    fun onPersonaChangeListener(callback: OnPersonaChangeListener) {
        personaChangeListener = callback
    }

    fun onVisualizeListener(callback: View.OnClickListener) {
        visualizationListner = callback
    }

    fun onLinkListener(callback: View.OnClickListener) {
        linkListener = callback
    }

    fun onContentChangedListener(callback: OnContentChangedListener) {
        contentChangedListener = callback
    }

    fun onDoneChangedListener(callback: View.OnClickListener) {
        doneListener = callback
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The done callback receives the done button as its view, whichever way the sheet was
        // closed.
        doneListener?.onClick(requireView().findViewById(R.id.doneButton))
    }

    /**
     * The coroutine starts on IO but moves straight to Main, because all the work below creates
     * and attaches views. Items are added to persona_list in the collection's iteration order.
     */
    private fun fillPersonas() {
        (lifecycleScope).launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                // Iterate over the personas and generate views
                for (persona in personas) {
                    // Create a persona view item using the layout resource
                    val personaViewItem = LayoutInflater.from(requireContext())
                        .inflate(R.layout.persona_item_circular, null)

                    // Set the persona name
                    personaViewItem.findViewById<TextView>(R.id.personaName).text = persona.name

                    personaViewItem.findViewById<AvatarView>(R.id.customAvatarMaker)
                        .loadImage(persona.url)

                    personaViewItem.findViewById<TextView>(R.id.personaName).setTextColor(
                        requireContext().getColor(R.color.colorPrimaryFont)
                    )
                    // persona.color must be a string Color.parseColor accepts, such as "#3F51B5".
                    // Otherwise parseColor throws and no item after this one is added.
                    personaViewItem.findViewById<RelativeLayout>(R.id.personaBg).backgroundTintList =
                        ColorStateList.valueOf(
                            Color.parseColor(
                                persona.color
                            )
                        )

                    // Width and height get the same getDp(45) value, so the background is square.
                    personaViewItem.findViewById<RelativeLayout>(R.id.personaBg).layoutParams.height =
                        getDp(45)
                    personaViewItem.findViewById<RelativeLayout>(R.id.personaBg).layoutParams.width =
                        getDp(45)

                    // Set the persona initial
                    personaViewItem.findViewById<TextView>(R.id.personaInitial).text =
                        persona.name[0].toString().uppercase()
                    // The initial set just above comes from name[0], so a persona with an empty
                    // name throws before its item is added.
                    personaViewItem.findViewById<TextView>(R.id.personaInitial)
                        .setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    // Tapping the persona that is already current still reports it and closes the
                    // sheet.
                    personaViewItem.setOnClickListener {
                        personaChangeListener?.onPersonaSelected(persona)
                        dismiss()
                    }

                    // Only the current persona is fully opaque; every other one is drawn at 0.3.
                    // When currentPersonaId is null, no id matches, so every persona is dimmed.
                    if (persona.id == currentPersonaId) {
                        personaViewItem.alpha = 1f
                    } else {
                        personaViewItem.alpha = 0.3f
                    }

                    requireView().findViewById<LinearLayout>(R.id.persona_list)
                        .addView(personaViewItem)
                }
            }
        }
    }

}
