/*
 * The chat that opens the sheet builds it with its view model and registers the listener through
 * onMessageChangeListener. Typing in the box writes the trimmed text to searchEntry. Every paged
 * list that resultMessages emits goes into ResultAdapter, and that observation stops when the
 * sheet's view is destroyed. Tapping a row's text passes the row's message to the listener and
 * then closes the sheet.
 */
package com.lorretra.antar.ui.message

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorretra.antar.R
import com.lorretra.antar.data.Message
import com.lorretra.antar.data.MessageWithAttachment
import com.lorretra.antar.utilities.showKeyboardWithDelay
import com.lorretra.antar.viewmodels.ChatViewModel

/**
 * Searches all messages through the view model's searchEntry (word-prefix full-text search) and
 * hands the tapped result to the select listener, then closes.
 */
class MessageSearchBottomSheetDialogFragment() : BottomSheetDialogFragment() {
    /**
     * Only the one-argument constructor sets this. It has to be set before the view is created,
     * because onViewCreated reads it.
     */
    lateinit var viewModel: ChatViewModel

    constructor(viewModel: ChatViewModel) : this() {
        this.viewModel = viewModel
    }

    // The system recreates a shown sheet (rotation, process restore) through the no-argument
    // constructor. The view model and the listener live only in the chat that opened it, so it
    // closes at once.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    /**
     * When this is null, tapping a result only closes the sheet.
     */
    private var messageSelectListener: OnMessageSelectListener? = null

    interface OnMessageSelectListener {
        fun onMessageSelected(message: Message)
    }

    /**
     * Each call replaces the listener registered before it.
     */
    fun onMessageChangeListener(callback: OnMessageSelectListener) {
        messageSelectListener = callback
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_message_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = ResultAdapter()
        view.findViewById<RecyclerView>(R.id.resultList).let {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        // The list is diffed with the chat's DIFF_CALLBACK, so only changed rows are rebound.
        viewModel.resultMessages.observe(viewLifecycleOwner, Observer { adapter.submitList(it) })

        val searchText = view.findViewById<EditText>(R.id.searchText)
        // A blank entry is not searched: the full-text query needs at least one word.
        searchText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Example: "  fear " is stored as "fear". Clearing the box leaves the previous
                // entry in place, so its results stay on screen.
                if (!s.isNullOrBlank()) viewModel.searchEntry.value = s.toString().trim()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // The keyboard comes up 200 ms later (KEYBOARD_DELAY in ViewUtils).
        showKeyboardWithDelay(searchText)
    }

    inner class ResultAdapter :
        PagedListAdapter<MessageWithAttachment, RecyclerView.ViewHolder>(ChatFragment.DIFF_CALLBACK) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.message_list_content, parent, false)
            ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // A paged list can return null for a position that is not loaded yet. Such a row is
            // left unbound.
            val item = getItem(position) ?: return
            val content = holder.itemView.findViewById<TextView>(R.id.content_tv)
            content.text = item.message.content
            // When the message has no persona, the row keeps its layout's default tint and name.
            item.persona?.let {
                // parseColor accepts forms such as "#88CCEE" and throws on a string it cannot
                // parse.
                content.backgroundTintList = ColorStateList.valueOf(Color.parseColor(it.color))
                // The safe call skips this step when the row layout has no personaName view.
                holder.itemView.findViewById<TextView>(R.id.personaName)?.apply {
                    text = it.name
                    visibility = View.VISIBLE
                }
            }
            // The listener runs before dismiss, while the sheet is still attached.
            content.setOnClickListener {
                messageSelectListener?.onMessageSelected(item.message)
                dismiss()
            }
        }
    }
}
