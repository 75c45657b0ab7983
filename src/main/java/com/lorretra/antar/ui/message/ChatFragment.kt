/*
 * Shows one chat session for a topic, and optionally for a parent message, as a list of message
 * rows with a persona picker and an input bar. onCreate copies the navigation arguments and the
 * theme preference into fields. onCreateView builds the two lists, and onViewCreated wires
 * ChatViewModel's LiveData and the input listeners to them. New messages go through sendMessage,
 * createMessageWithImage or attachMessage into the view model, and the updated list comes back
 * through the messages observer. The adapters and presenters are inner classes because they read
 * the fragment's shared state (selectedPersonaId, sessionType, selectedTheme) and its click
 * listeners at bind time. A long press on a row opens MessageBottomSheetDialogFragment, whose
 * callbacks route back into the same view-model calls.
 */
package com.lorretra.antar.ui.message

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.observe
import androidx.navigation.findNavController
import androidx.navigation.fragment.FragmentNavigatorExtras
import androidx.navigation.fragment.navArgs
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionInflater
import androidx.transition.TransitionManager
import com.bumptech.glide.Glide
import com.fenvitia.avatarbuilder.AvatarView
import com.github.dhaval2404.imagepicker.ImagePicker
import com.google.android.material.snackbar.Snackbar
import com.lorretra.antar.R
import com.lorretra.antar.data.Message
import com.lorretra.antar.data.MessageWithAttachment
import com.lorretra.antar.data.OnboardingEventType
import com.lorretra.antar.data.OnboardingFeatures
import com.lorretra.antar.data.Persona
import com.lorretra.antar.data.SessionType
import com.lorretra.antar.data.Topic
import com.lorretra.antar.persona.AddPersonaBottomSheet
import com.lorretra.antar.persona.AddPersonaListener
import com.lorretra.antar.persona.CustomPersonaBottomSheet
import com.lorretra.antar.utilities.AnalyticsManager
import com.lorretra.antar.utilities.DateUtils
import com.lorretra.antar.utilities.EventProvider
import com.lorretra.antar.utilities.InjectorUtils
import com.lorretra.antar.utilities.PreferenceHelper
import com.lorretra.antar.utilities.getDp
import com.lorretra.antar.utilities.requestFocusWithDelay
import com.lorretra.antar.viewmodels.ChatViewModel
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper
import java.io.File
import java.util.Date
import java.util.UUID
import kotlin.jvm.internal.Ref

/**
 * Implements AddPersonaListener so that AddPersonaBottomSheet and CustomPersonaBottomSheet, both
 * shown with this fragment as their listener, report persona choices and edits back to the methods
 * near the end of the class.
 */
class ChatFragment : Fragment(), AddPersonaListener {

    /**
     * Created in setupRecyclerView during onCreateView. The observers call it through ?. so a null
     * adapter just drops the update.
     */
    internal var adapter: MessagesRecyclerViewAdapter? = null
    /**
     * Created in setupPersonaRecyclerView; updateList replaces its whole list each time the
     * personas LiveData emits.
     */
    var personaAdapter: PersonaAdapter? = null
    /**
     * Read from the navigation arguments in onCreate. It is passed to the view model factory and
     * to every create call, and several paths use !! on it.
     */
    internal var topicId: String? = null
    internal var parentId: String? = null
    private var sessionTitle: String? = null
    /**
     * Stays USER when no session type argument is given. It decides the list direction, which
     * neighbours getThreadPosition compares, and whether the input bar is hidden (LESSON and
     * SAMPLE).
     */
    private var sessionType: SessionType = SessionType.USER
    /**
     * New messages are attributed to this persona. It comes from the arguments, falls back to the
     * first fetched persona, and is replaced when a persona is chosen or updated. The persona row
     * with this id is drawn opaque and tints the send button.
     */
    internal var selectedPersonaId: String? = null
    /**
     * Used as the key for themeMap.getValue, which throws for a key the map lacks. The map holds
     * only RAINBOW.
     */
    private var selectedTheme: Theme = Theme.RAINBOW
    private val args: ChatFragmentArgs by navArgs()

    /**
     * The factory reads topicId and parentId when the view model is first accessed. In this class
     * every such access comes after onCreate has assigned them.
     */
    internal val viewModel: ChatViewModel by viewModels {
        InjectorUtils.provideChatViewModelFactory(requireContext(), topicId, parentId)
    }

    /**
     * Shared by the content text and the message background of every row. It relies on handle
     * having stored the row's MessageWithAttachment in the tag.
     */
    private val onPersonaClickListener = View.OnClickListener { view ->
        val message = view.tag as MessageWithAttachment
        launchMessageBottomSheet(message, view.context)
    }

    /**
     * The extras pair the clicked view with the message id, which handle also sets as the image
     * view's transitionName, so the image fragment can animate from this exact view. The image
     * view is GONE when item.image is null, so the !! is reached only for rows that show an image.
     */
    private val onImageClickListener = View.OnClickListener { view ->
        val message = view.tag as MessageWithAttachment
        val extras = FragmentNavigatorExtras(view to message.message.id)
        this@ChatFragment.view?.findNavController()?.navigate(
            ChatFragmentDirections.actionChatFragmentToShowImageFragment(
                message.image!!,
                message.message.id
            ), extras
        )
    }

    /**
     * Set only on the elementMenuButton of rows whose message has children. It opens this screen
     * again, rooted at that message.
     */
    private val onSessionIndClickListener = View.OnClickListener { view ->
        launchChildSession(view.context, (view.tag as MessageWithAttachment).message)
    }

    /**
     * Unlike the other listeners, this one's tag is the referenced Message itself, not the
     * wrapper.
     */
    private val onRefMessageClickListener = View.OnClickListener { view ->
        launchChildSession(view.context, view.tag as Message)
    }

    /**
     * Maps each theme to the presenter that supplies the screen layout and the action-row layout
     * and binds the themed rows.
     */
    private val themeMap =
        mapOf(
            Theme.RAINBOW to RainbowThemePresenter(
                R.layout.fragment_chat,
                R.layout.message_list_content_right
            )
        )

    /**
     * Paired with onDetach so that each attach opens exactly one analytics chat session and each
     * detach closes it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        AnalyticsManager.startChatSession()
    }

    override fun onDetach() {
        super.onDetach()
        AnalyticsManager.closeChatSession()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        topicId = args.topicId
        parentId = args.parentId
        sessionTitle = args.title
        selectedPersonaId = args.personaId
        // The argument arrives as a string and is converted here. When it is absent, sessionType
        // keeps its USER default.
        args.sessionType?.let { sessionType = SessionType.getSessionType(it) }
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Falls back to "rainbow" both when the preference is unset and when getString returns
        // null.
        selectedTheme = Theme.getTheme(sharedPreferences.getString("messages_theme", "rainbow")?:"rainbow")
        // The move transition animates a shared element when this screen is entered through
        // navigation extras.
        sharedElementEnterTransition =
            TransitionInflater.from(requireContext()).inflateTransition(android.R.transition.move)
    }

    /**
     * Runs on every resume, so returning from a child session, the image view or the visualization
     * reloads the data. The delay defers the fetch by 300 ms, and requireView is valid here
     * because the view exists before onResume.
     */
    override fun onResume() {
        super.onResume()
        requireView().postDelayed({
            viewModel.fetchData(sessionType)
        }, 300)
    }

    /**
     * Request code 100 reloads the personas. Code 200 matches the image picker started in
     * openImagePicker. Any other result that is neither a 200 success nor a picker error shows
     * the cancelled toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // Request 100 assumes a topic; a null topicId throws here.
            viewModel.fetchPersonas(topicId!!)
        } else if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            val filePath = ImagePicker.getFilePath(data)
            // A picker result without a file path creates nothing and shows no message.
            if (filePath != null) {
                createMessageWithImage(filePath)
            }
        } else if (resultCode == ImagePicker.RESULT_ERROR) {
            Toast.makeText(context, ImagePicker.getError(data), Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(context, "Task Cancelled", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * View types are grouped by hundreds: 100s for middle rows, 200s for right-side rows, 300s for
     * the first and 400s for the last row of a persona run. The last digit gives the kind: 0 text,
     * 1 image, 2 reference. 500 and 600 are notification and action rows.
     */
    val VIEW_TYPE_TEXT = 100
    val VIEW_TYPE_IMAGE = 101
    val VIEW_TYPE_REF = 102
    val VIEW_TYPE_TEXT_RIGHT = 200
    val VIEW_TYPE_IMAGE_RIGHT = 201
    val VIEW_TYPE_REF_RIGHT = 202
    val VIEW_TYPE_TEXT_FIRST = 300
    val VIEW_TYPE_IMAGE_FIRST = 301
    val VIEW_TYPE_REF_FIRST = 302
    val VIEW_TYPE_TEXT_LAST = 400
    val VIEW_TYPE_IMAGE_LAST = 401
    val VIEW_TYPE_REF_LAST = 402
    val VIEW_TYPE_NOTIFICATION = 500
    val VIEW_TYPE_ACTION = 600

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // The root layout comes from the theme presenter; for RAINBOW that is fragment_chat.
        val view = inflater.inflate(themeMap.getValue(selectedTheme).chatLayoutId, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.message_list)
        // The adapters must exist before onViewCreated attaches the observers that feed them.
        setupRecyclerView(recyclerView)

        val personaList = view.findViewById<RecyclerView>(R.id.personaList)
        setupPersonaRecyclerView(personaList)

        OverScrollDecoratorHelper.setUpOverScroll(
            view.findViewById<RecyclerView>(R.id.message_list),
            OverScrollDecoratorHelper.ORIENTATION_VERTICAL
        )

        // A title still equal to today's date text is cleared on focus so the user starts from an
        // empty field. Leaving the field blank puts today's date back on blur.
        view.findViewById<EditText>(R.id.title).onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus){
                if (view.findViewById<EditText>(R.id.title).text.toString() == DateUtils.todaysDateInText()) {
                    AnalyticsManager.editingTitle()
                    view.findViewById<EditText>(R.id.title).text = Editable.Factory.getInstance().newEditable("")
                }
            } else if (!hasFocus) {

                if (view.findViewById<EditText>(R.id.title).text.isBlank()) {
                    view.findViewById<EditText>(R.id.title).text = Editable.Factory.getInstance().newEditable(DateUtils.todaysDateInText())
                }

            }
        }

        // The sheet gets this fragment as its listener, so a pick lands in onPersonaChoosen. It
        // needs a non-null topicId.
        view.findViewById<LinearLayout>(R.id.addPersonaBtn).setOnClickListener {
            val bottomSheet = AddPersonaBottomSheet.newInstance(topicId!!)
            bottomSheet.addPersonaListener(this)
            bottomSheet.show(requireActivity().supportFragmentManager, bottomSheet.tag)
        }

        // LESSON and SAMPLE sessions hide the input container, which leaves the list read-only
        // from this screen.
        if (listOf(SessionType.LESSON, SessionType.SAMPLE).contains(sessionType)) {
            view.findViewById<ConstraintLayout>(R.id.chat_layout).visibility = View.GONE
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The event already held by the LiveData is handled at once, and the observer then
        // receives later events while the view is alive.
        EventProvider.getEventLiveData().value?.let { viewModel.handleEventBus(it) }
        EventProvider.getEventLiveData().observe(viewLifecycleOwner, Observer {
            viewModel.handleEventBus(it)
        })

        // The title watcher is attached only at the end of this method, so this initial text does
        // not call updateTitle.
        if (sessionTitle != null) {
            view.findViewById<EditText>(R.id.title).text =
                Editable.Factory.getInstance().newEditable(sessionTitle)
        }

        view.findViewById<EditText>(R.id.new_chat).requestFocusWithDelay()

        view.findViewById<ImageView>(R.id.imageBtn).setOnClickListener {
            openImagePicker()
        }

        view.findViewById<ImageButton>(R.id.backBtn).setOnClickListener {
            requireActivity().onBackPressed()
        }

        view.findViewById<ImageView>(R.id.search_message_btn).setOnClickListener {
            launchSearchBottomSheet()
        }

        view.findViewById<ImageButton>(R.id.graph).setOnClickListener {
            launchVisualization()
        }

        // Unlike the argument title above, this update arrives after the title watcher exists, so
        // it also passes through that watcher.
        viewModel.title.observe(viewLifecycleOwner, Observer {
            view.findViewById<EditText>(R.id.title).setText(it)
        })
        // ListAdapter diffs the new list against the old one with DIFF_CALLBACK. Insertions then
        // fire the data observer from setupRecyclerView, which scrolls to them.
        viewModel.messages.observe(viewLifecycleOwner) { messages ->
            adapter?.submitList(messages)
        }
        // The first persona becomes the default only when nothing is selected yet, so a choice
        // already made survives a refetch.
        viewModel.personas.observe(viewLifecycleOwner) { personas ->
            AnalyticsManager.personaCountInSession(personas.size)
            val persona = personas.firstOrNull()

            if (selectedPersonaId == null) {
                selectedPersonaId = persona?.id
            }
            personaAdapter?.updateList(personas)
        }

        view.findViewById<View>(R.id.send).setOnClickListener {
            sendMessage()
        }

        // Sends the text and opens a child session rooted at the new message. With blank input
        // sendMessage returns null and nothing is opened; returning true marks the long click as
        // consumed.
        view.findViewById<View>(R.id.send).setOnLongClickListener {
            val message = sendMessage()
            if (message != null) {
                launchChildSession(requireContext(), message)
            }
            true
        }

        // Non-blank input animates the container to the chat_layout_final constraints and blank
        // input animates it back to chat_layout_initial. The text ".." opens message search and
        // ".im" opens the image picker. Both shortcuts clear the field, which runs this watcher
        // again with an empty string and restores the initial layout.
        view.findViewById<TextView>(R.id.new_chat).addTextChangedListener(object :
            TextWatcher {

            override fun afterTextChanged(s: Editable) {
                if (!s.toString().isBlank()) {
                    view.findViewById<ConstraintLayout>(R.id.chat_layout).let {
                        TransitionManager.beginDelayedTransition(it)
                        ConstraintSet().clone(it)
                        val newConstraintSet = ConstraintSet()
                        newConstraintSet.clone(context, R.layout.chat_layout_final)
                        newConstraintSet
                            .applyTo(it)
                    }
                } else if (s.toString().isBlank()) {
                    view.findViewById<ConstraintLayout>(R.id.chat_layout).let {
                        TransitionManager.beginDelayedTransition(it)
                        ConstraintSet().clone(it)
                        val newConstraintSet = ConstraintSet()
                        newConstraintSet.clone(context, R.layout.chat_layout_initial)
                        newConstraintSet
                            .applyTo(it)
                    }
                }
                if (s.toString() == "..") {
                    launchSearchBottomSheet()
                    view.findViewById<EditText>(R.id.new_chat).text =
                        Editable.Factory.getInstance().newEditable("")
                } else if (s.toString() == ".im") {
                    view.findViewById<EditText>(R.id.new_chat).text =
                        Editable.Factory.getInstance().newEditable("")
                    openImagePicker()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        addKeyListenerForExternalKeyboards(view)

        // Only non-blank titles reach the view model. A blank field is refilled with today's date
        // when it loses focus.
        view.findViewById<EditText>(R.id.title).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (!s.isNullOrBlank()) {
                    viewModel.updateTitle(s.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    /**
     * Tracks whether either Shift key is held. Shift plus Enter sends the message and consumes the
     * key. Enter alone returns false, so the EditText handles it as usual. Both Shift keys write
     * the same flag: pressing sets it and releasing clears it.
     */
    private fun addKeyListenerForExternalKeyboards(view: View) {
        view.findViewById<EditText>(R.id.new_chat).setOnKeyListener(object : View.OnKeyListener {
            private var isPressed = booleanArrayOf(false)

            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                if (event?.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER && isPressed[0]) {
                    sendMessage()
                    return true
                }

                if (event?.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
                    isPressed[0] = true
                } else if (event?.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
                    isPressed[0] = false
                }

                if (event?.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_SHIFT_LEFT) {
                    isPressed[0] = true
                } else if (event?.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_SHIFT_LEFT) {
                    isPressed[0] = false
                }

                return false
            }
        })
    }

    /**
     * The list is reversed only for USER sessions, so there position 0 is drawn at the bottom.
     * getThreadPosition mirrors this by swapping which neighbour counts as previous.
     */
    private fun setupRecyclerView(recyclerView: RecyclerView) {
        adapter = MessagesRecyclerViewAdapter()
        recyclerView.adapter = adapter
        recyclerView.layoutManager = CustomLinearLayoutManager(requireContext(), sessionType == SessionType.USER)

        // Scrolling to the start of each inserted range keeps newly added messages in view.
        adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                recyclerView.scrollToPosition(positionStart)
            }
        })
    }

    private fun setupPersonaRecyclerView(recyclerView: RecyclerView) {
        personaAdapter = PersonaAdapter()

        // Ids equal the adapter position, so the same persona keeps its id only while its index in
        // the list stays the same.
        personaAdapter?.setHasStableIds(true)
        // With no item animator, the full rebinds from updateList and notifyDataSetChanged are not
        // animated.
        recyclerView.itemAnimator = null
        recyclerView.adapter = personaAdapter
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)

    }

    /**
     * Reads and trims the input; for example "  hi  " becomes "hi". Blank input creates nothing
     * and returns null, but the field is cleared either way. The message is stored only when
     * topicId is set, though it is returned in either case so that the long click can open a child
     * session for it.
     */
    internal fun sendMessage(): Message? {
        var message: Message? = null
        val content = view?.findViewById<EditText>(R.id.new_chat)?.text.toString().trim()
        if (!content.isBlank()) {
            AnalyticsManager.enteredMessageInSession()
            AnalyticsManager.recordMessageAdded()

            // The onboarding event is posted once. The stored flag stops it on every later
            // message, across sessions.
            if (!PreferenceHelper.getBoolean(OnboardingFeatures.ADD_MESSAGE.name, false)) {
                EventProvider.post(OnboardingEventType.FIRST_MESSAGE_CREATED, content)
                PreferenceHelper.putBoolean(OnboardingFeatures.ADD_MESSAGE.name, true)
            }

            message = Message(content = content, time = Date())
            topicId?.let {
                viewModel.createMessage(message, it, selectedPersonaId, parentId = parentId)
            }

        }
        view?.findViewById<EditText>(R.id.new_chat)?.text =
            Editable.Factory.getInstance().newEditable("")
        return message
    }

    private fun deleteMessage(message: Message) {
        viewModel.deleteMessage(message)
    }

    /**
     * Uses the untrimmed input, possibly empty, as the caption for the picked image file and then
     * clears the input. It needs a non-null topicId.
     */
    private fun createMessageWithImage(filePath: String) {
        val content = view?.findViewById<EditText>(R.id.new_chat)?.text.toString()
        val message = Message(content = content, time = Date())

        viewModel.createMessageWithFile(message, topicId!!, selectedPersonaId, parentId = parentId, filePath = filePath)

        AnalyticsManager.recordImageMessageAdded()
        view?.findViewById<EditText>(R.id.new_chat)?.text =
            Editable.Factory.getInstance().newEditable("")
    }

    /**
     * The current input becomes the content of a new message that references the given one. It is
     * used both by the search sheet and by the link action in the message sheet.
     */
    private fun attachMessage(message: Message) {
        val content = view?.findViewById<EditText>(R.id.new_chat)?.text.toString()
        viewModel.attachMessage(content, message, topicId!!, parentId, selectedPersonaId)
        AnalyticsManager.recordLinkMessageAdded()
        view?.findViewById<EditText>(R.id.new_chat)?.text =
            Editable.Factory.getInstance().newEditable("")
    }


    /**
     * Opens a new instance of this screen under the same topic, keyed by the message's id and
     * content and carrying the selected persona and the session type.
     */
    internal fun launchChildSession(context: Context, message: Message) {
        view?.findNavController()?.navigate(
            ChatFragmentDirections.actionChatFragmentSelf(
                topicId,
                message.id, message.content, selectedPersonaId, sessionType.toString()
            )
        )
    }

    /**
     * Opens this screen for another topic with an empty title when none is given. No session type
     * argument is passed.
     */
    private fun launchTopic(context: Context, topicId: String?, title: String?) {
        view?.findNavController()?.navigate(
            ChatFragmentDirections.actionChatFragmentSelf(
                topicId,
                null,
                title ?: "",
                selectedPersonaId
            )
        )
    }

    /**
     * The graph button passes no message id and shows the whole session. The message sheet passes
     * a message id to visualize from that message.
     */
    private fun launchVisualization(parentMessageId: String? = null) {
        AnalyticsManager.visualizedSessionCount()
        requireView().findNavController()
            .navigate(
                ChatFragmentDirections.actionChatFragmentToVisualizationFragment(
                    topicId,
                    parentMessageId,
                    sessionTitle ?: "",
                    sessionType.name
                )
            )
    }

    /**
     * Only shows a confirmation snackbar; it does not navigate to the new topic.
     */
    private fun launchChildTopic(topic: Topic) {
        Snackbar.make(requireView(), "New Session Created", Snackbar.LENGTH_SHORT).show()
    }


    /**
     * The sheet gets the current personas, or an empty list if none have loaded, and preselects
     * the message's own persona or, failing that, the selected one.
     */
    private fun launchMessageBottomSheet(message: MessageWithAttachment, context: Context) {
        val messageBottomSheet = MessageBottomSheetDialogFragment(
            message,
            viewModel.personas.value ?: listOf(),
            message.persona?.id ?: selectedPersonaId,
            true,
            sessionType
        )

        // Set when the edited content becomes blank and cleared when it becomes non-blank again.
        // Done deletes the message while it is set and then resets it, so the deletion does not
        // run twice.
        var isDeleted = false
        // Each edit is saved as it is typed; the done path reloads the list when anything changed.
        val isDirty = Ref.BooleanRef()
        // Both listeners receive the same BooleanRef, so a change recorded by one is visible to
        // the other.
        val contentChangedListener = MessageContentChangedListener(isDirty, this, message, context)
        val refreshListener = DirtyRefreshClickListener(isDirty, this, message, context)

        messageBottomSheet.setDeleteListener(View.OnClickListener {
            deleteMessage(message.message)
        })

        messageBottomSheet.setSessionListener(View.OnClickListener {
            launchChildSession(context, message.message)
        })

        // Each persona change posts the onboarding event, not only the first, and it is the only
        // persona path here without a stored flag.
        messageBottomSheet.onPersonaChangeListener(object :
            MessageBottomSheetDialogFragment.OnPersonaChangeListener {
            override fun onPersonaSelected(persona: Persona) {
                updateMessagePersona(message, persona.id)
                EventProvider.post(OnboardingEventType.MESSAGE_PERSONA_CHANGED, persona)
                AnalyticsManager.messagePersonaChanged()
            }
        })

        // The sheet's view tags must hold the MessageWithAttachment for this cast and the ones
        // below.
        messageBottomSheet.onVisualizeListener(View.OnClickListener {
            launchVisualization((it.tag as MessageWithAttachment).message.id)
        })

        messageBottomSheet.onLinkListener(
            View.OnClickListener {
                attachMessage((it.tag as MessageWithAttachment).message)
                AnalyticsManager.sendLinkMessageEvent()
            })

        // The view model builds the new topic from the message; this screen only confirms it with
        // a snackbar.
        messageBottomSheet.onCreateSessionListener(View.OnClickListener {
            val topic = viewModel.createTopicFromMessage((it.tag as MessageWithAttachment))
            launchChildTopic(topic)
            AnalyticsManager.newSessionCreatedFromMessage()
        })

        messageBottomSheet.onContentChangedListener(object :
            MessageBottomSheetDialogFragment.OnContentChangedListener {
            override fun onContentChagned(content: String) {
                // Tracks the latest edit. For example, erasing the text sets it true and typing
                // "x" afterwards sets it false again.
                isDeleted = content.isBlank()
                contentChangedListener.onContentChagned(content)
            }
        })

        messageBottomSheet.onDoneChangedListener(View.OnClickListener {
            if (isDeleted) {
                deleteMessage(message.message)
                isDeleted = false
            }
            refreshListener.onClick(it)
        })

        messageBottomSheet.dialog?.setOnDismissListener {
            if (isDeleted) {
                deleteMessage(message.message)
                isDeleted = false
            }
        }
        messageBottomSheet.show(requireActivity().supportFragmentManager, "message_bottom_sheet")
    }


    /**
     * The sheet searches through the same view model. Picking a result attaches it to the current
     * input as a reference message.
     */
    private fun launchSearchBottomSheet() {
        val messageBottomSheet =
            MessageSearchBottomSheetDialogFragment(viewModel)

        messageBottomSheet.onMessageChangeListener(object :
            MessageSearchBottomSheetDialogFragment.OnMessageSelectListener {
            override fun onMessageSelected(message: Message) {
                attachMessage(message)
            }
        })

        messageBottomSheet.show(
            requireActivity().supportFragmentManager,
            "search_bottom_sheet"
        )


    }

    /**
     * Also called directly by a tap on a persona row. The refetch and the full message rebind run
     * 200 ms later on the view's queue. The onboarding event is posted only for the first persona
     * ever chosen.
     */
    override fun onPersonaChoosen(persona: Persona) {
        selectedPersonaId = persona.id
        requireView().postDelayed({
            viewModel.fetchPersonas(topicId!!)
            adapter?.notifyDataSetChanged()
        }, 200)

        if (!PreferenceHelper.getBoolean(OnboardingFeatures.ADD_PERSONA.name, false)) {
            EventProvider.post(OnboardingEventType.PERSONA_SELECTED, persona)
            PreferenceHelper.putBoolean(OnboardingFeatures.ADD_PERSONA.name, true)
        }
    }

    /**
     * The bottom sheet for a new persona reports back through this same listener, so its result
     * also reaches onPersonaChoosen or onPersonaUpdated.
     */
    override fun onCreateNewPersona(topicId: String?) {
        val bottomSheet = CustomPersonaBottomSheet.newInstance(topicId!!)
        bottomSheet.addPersonaListener(this)
        bottomSheet.show(requireActivity().supportFragmentManager, bottomSheet.tag)
    }

    /**
     * Messages are reloaded along with personas because rows show each persona's colour and name.
     */
    override fun onPersonaUpdated(persona: Persona) {
        selectedPersonaId = persona.id
        requireView().postDelayed({
            viewModel.fetchPersonas(topicId!!)
            viewModel.fetchMessages(topicId, parentId)
        }, 200)
    }

    private fun updateMessagePersona(message: MessageWithAttachment, id: String) {
        viewModel.updateMessagePersona(message, id)
    }


    /**
     * Computes weighted luma (0.299 R + 0.587 G + 0.114 B) / 255 and inverts it. White gives 1 − 1
     * = 0, which is below 0.5, so it gets colorPrimaryFontLightBackground. Pure red gives 1 −
     * 0.299 = 0.701, so it gets dorian.
     */
    private fun getTextColor(color: Int): Int {
        val brightness =
            1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255
        return if (brightness < 0.5) resources.getColor(R.color.colorPrimaryFontLightBackground) else resources.getColor(
            R.color.dorian
        )
    }

    /**
     * Each pick gets its own directory, filesDir/Attachments/<random UUID>, so saved files never
     * share a folder. The picker crops, compresses with 2048 and limits the image to 1080 by 1080.
     * Its result comes back to onActivityResult under request code 200.
     */
    private fun openImagePicker() {
        val storageDir = requireContext().filesDir.toString() + File.separator + "Attachments" + File.separator + UUID.randomUUID()
        if (!File(storageDir).exists()) {
            File(storageDir).mkdirs()
        }

        ImagePicker.with(this).crop().compress(2048).maxResultSize(1080, 1080)
            .saveDir(storageDir)
            .start(200)
    }


    /**
     * A plain adapter over a mutable list that updateList replaces as a whole. Selection is not
     * stored here: each bind compares the item with the fragment's selectedPersonaId.
     */
    inner class PersonaAdapter :
        RecyclerView.Adapter<PersonaAdapter.ViewHolder>() {
        val fragment: ChatFragment get() = this@ChatFragment

        val personaList = mutableListOf<Persona>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Create a new view.
            val adapterLayout = LayoutInflater.from(parent.context)
                .inflate(R.layout.persona_item_circular, parent, false)
            return ViewHolder(adapterLayout)
        }

        /**
         * The selected persona is drawn at full opacity and sets the fragment's send button tint;
         * the others are dimmed to 0.3. Color.parseColor throws IllegalArgumentException if a
         * persona colour string cannot be parsed.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = getItem(position)
            holder.itemView.tag = item
            if (item.id == selectedPersonaId) {
                holder.itemView.alpha = 1f

                view!!.findViewById<RelativeLayout>(R.id.send).backgroundTintList =
                    ColorStateList.valueOf(Color.parseColor(item.color))
            } else {
                holder.itemView.alpha = 0.3f
            }
            // The name colour depends only on the message container background, not on the
            // persona's own colour.
            holder.itemView.findViewById<TextView>(R.id.personaName).setTextColor(
                getTextColor(
                    requireContext().resources.getColor(
                        R.color.colorMessageContainerBackground
                    )
                )
            )
            holder.itemView.findViewById<RelativeLayout>(R.id.personaBg).backgroundTintList =
                ColorStateList.valueOf(Color.parseColor(item.color))

            holder.itemView.findViewById<RelativeLayout>(R.id.personaBg).layoutParams.height = 30.getDp()
            holder.itemView.findViewById<RelativeLayout>(R.id.personaBg).layoutParams.width = 30.getDp()

            holder.itemView.findViewById<TextView>(R.id.personaName).text = item.name

            holder.itemView.findViewById<AvatarView>(R.id.customAvatarMaker).loadImage(item.url)

            // The tag set above holds the Persona, so the tap selects exactly the bound item.
            holder.itemView.setOnClickListener {
                onPersonaChoosen(it.tag as Persona)
            }

            // A long press offers to edit this item or remove it from the session. Tapping the
            // item selects it.
            holder.itemView.setOnLongClickListener(PersonaAdapterLongClickListener(this, item))
        }

        /**
         * Every emission from the personas observer rebinds all rows, which also refreshes the
         * send button tint.
         */
        fun updateList(updatedPersonaList: List<Persona>) {
            personaList.clear()
            personaList.addAll(updatedPersonaList)
            notifyDataSetChanged()
        }

        fun getItem(position: Int): Persona {
            return personaList[position]
        }

        // Return the size your dataset (invoked by the layout manager)
        override fun getItemCount(): Int {
            return personaList.size
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        inner class ViewHolder(view: View) :
            RecyclerView.ViewHolder(view)

    }

    /**
     * Each message's type and its place in a run of same-persona messages give a view type. The
     * view type picks the row layout, and binding goes to the theme presenter or the notification
     * presenter.
     */
    inner class MessagesRecyclerViewAdapter :
        ListAdapter<MessageWithAttachment, MessagesRecyclerViewAdapter.ViewHolder>(
            DIFF_CALLBACK
        ) {


        /**
         * Text types at any thread position share message_list_content. Image and reference types
         * share message_list_content_ref, the right-side variants have their own layouts, ACTION
         * rows use the theme's content layout, and every other type falls through to the inline
         * notification layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Create a new view.

            if (viewType == VIEW_TYPE_TEXT || viewType == VIEW_TYPE_TEXT_FIRST || viewType == VIEW_TYPE_TEXT_LAST) {
                val adapterLayout = LayoutInflater.from(parent.context)
                    .inflate(R.layout.message_list_content, parent, false)
                return ViewHolder(adapterLayout)
            }
            if (viewType == VIEW_TYPE_TEXT_RIGHT) {
                val adapterLayout = LayoutInflater.from(parent.context)
                    .inflate(R.layout.message_list_content_right, parent, false)
                return ViewHolder(adapterLayout)
            }
            if (viewType == VIEW_TYPE_IMAGE || viewType == VIEW_TYPE_REF || viewType == VIEW_TYPE_IMAGE_FIRST || viewType == VIEW_TYPE_REF_FIRST || viewType == VIEW_TYPE_IMAGE_LAST || viewType == VIEW_TYPE_REF_LAST) {
                val adapterLayout = LayoutInflater.from(parent.context)
                    .inflate(R.layout.message_list_content_ref, parent, false)
                return ViewHolder(adapterLayout)
            }
            if (viewType == VIEW_TYPE_IMAGE_RIGHT || viewType == VIEW_TYPE_REF_RIGHT) {
                val adapterLayout = LayoutInflater.from(parent.context)
                    .inflate(R.layout.message_list_content_attachment_right, parent, false)
                return ViewHolder(adapterLayout)
            }
            if (viewType == VIEW_TYPE_ACTION) {
                val adapterLayout = LayoutInflater.from(parent.context)
                    .inflate(themeMap.getValue(selectedTheme).contentLayoutId, parent, false)
                return ViewHolder(adapterLayout)
            }
            val adapterLayout = LayoutInflater.from(parent.context)
                .inflate(R.layout.message_inline_notification, parent, false)
            return ViewHolder(adapterLayout)

        }

        /**
         * "ACTION" maps to the action type. For "TEXT", an image takes priority over a reference,
         * so a message with both counts as an image. Any other type is a notification. Example: a
         * TEXT message with an image in the middle of a run gives 101.
         */
        override fun getItemViewType(position: Int): Int {
            val message = getItem(position)
            val threadPosition = getThreadPosition(position, message)
            when (message.message.type) {
                "ACTION" -> return VIEW_TYPE_ACTION
                "TEXT" -> {
                    if (message.image != null) {
                        return when (threadPosition) {
                            ThreadPosition.FIRST -> VIEW_TYPE_IMAGE_FIRST
                            ThreadPosition.MIDDLE -> VIEW_TYPE_IMAGE
                            ThreadPosition.LAST -> VIEW_TYPE_IMAGE_LAST
                        }
                    } else if (message.refMessage != null) {
                        return when (threadPosition) {
                            ThreadPosition.FIRST -> VIEW_TYPE_REF_FIRST
                            ThreadPosition.MIDDLE -> VIEW_TYPE_REF
                            ThreadPosition.LAST -> VIEW_TYPE_REF_LAST
                        }
                    } else {
                        return when (threadPosition) {
                            ThreadPosition.FIRST -> VIEW_TYPE_TEXT_FIRST
                            ThreadPosition.MIDDLE -> VIEW_TYPE_TEXT
                            ThreadPosition.LAST -> VIEW_TYPE_TEXT_LAST
                        }
                    }
                }
            }
            return VIEW_TYPE_NOTIFICATION
        }

        /**
         * Compares persona ids with both neighbours. Equal to both gives MIDDLE, equal to only the
         * next one gives LAST, and equal to only the previous one or to neither gives FIRST. Two
         * messages without a persona compare equal, since null == null.
         */
        private fun getThreadPosition(
            position: Int,
            message: MessageWithAttachment
        ): ThreadPosition {

            var threadPosition = ThreadPosition.FIRST
            // Only positions with a neighbour on each side reach this branch; the two ends are
            // handled below.
            if (1 <= position && (itemCount - 1) > position) {
                // In the reversed USER list, the previous item is position − 1. For example, with
                // three messages all from persona A, position 1 matches both sides and becomes
                // MIDDLE.
                if (sessionType == SessionType.USER) {
                    val previous = getItem(position - 1)
                    val next = getItem(position + 1)
                    if (message.persona?.id == previous?.persona?.id) {
                        if (message.persona?.id == next?.persona?.id) {
                            threadPosition = ThreadPosition.MIDDLE
                        } else {
                            threadPosition = ThreadPosition.FIRST
                        }
                    } else {
                        if (message.persona?.id == next?.persona?.id) {
                            threadPosition = ThreadPosition.LAST
                        } else {
                            threadPosition = ThreadPosition.FIRST
                        }
                    }
                } else {
                    // Other session types are not reversed, so the neighbours swap: position + 1
                    // counts as previous and position − 1 as next.
                    val previous = getItem(position + 1)
                    val next = getItem(position - 1)
                    if (message.persona?.id == previous?.persona?.id) {
                        if (message.persona?.id == next?.persona?.id) {
                            threadPosition = ThreadPosition.MIDDLE
                        } else {
                            threadPosition = ThreadPosition.FIRST
                        }
                    } else {
                        if (message.persona?.id == next?.persona?.id) {
                            threadPosition = ThreadPosition.LAST
                        } else {
                            threadPosition = ThreadPosition.FIRST
                        }
                    }
                }
            } else {
                // A single message is always FIRST.
                if (itemCount == 1) {
                    threadPosition = ThreadPosition.FIRST
                } else if (sessionType == SessionType.USER){
                    // In a USER list the last adapter position keeps FIRST. Position 0 becomes
                    // LAST, the end of a run, only when the item after it has the same persona.
                    if (position == itemCount - 1) {
                        threadPosition = ThreadPosition.FIRST
                    } else if (position == 0) {
                        val nextItem = getItem(position + 1)
                        threadPosition = if (message.persona?.id == nextItem?.persona?.id) {
                            ThreadPosition.LAST
                        } else {
                            ThreadPosition.FIRST
                        }
                    }
                } else {
                    // For the other session types the roles flip: position 0 is FIRST, and the
                    // last position checks the item before it and ends that run as LAST.
                    if (position == 0) {
                        threadPosition = ThreadPosition.FIRST
                    } else if (position == itemCount - 1) {
                        val previousItem = getItem(position - 1)
                        threadPosition = if (message.persona?.id == previousItem?.persona?.id) {
                            ThreadPosition.LAST
                        } else {
                            ThreadPosition.FIRST
                        }
                    }
                }
            }
            return threadPosition
        }

        // Replace the contents of a view (invoked by the layout manager)
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = getItem(position)
            when (holder.itemViewType) {
                VIEW_TYPE_ACTION -> {
                }
                VIEW_TYPE_NOTIFICATION -> {
                    NotificationPresenter().handle(holder, item)
                }
                else -> themeMap.getValue(selectedTheme).handle(holder, item)
            }
        }

        inner class ViewHolder(view: View) :
            RecyclerView.ViewHolder(view)

    }

    /**
     * Sets the text only if the inflated row contains a messageText view.
     */
    inner class NotificationPresenter {
        fun handle(holder: MessagesRecyclerViewAdapter.ViewHolder, item: MessageWithAttachment) {
            holder.itemView.findViewById<TextView>(R.id.messageText)?.text = item.message.content
        }

    }

    enum class ThreadPosition {
        FIRST,
        MIDDLE,
        LAST
    }

    /**
     * Provides the RAINBOW layout ids and binds message rows. handle resets every view it touches
     * in both branches because rows are recycled between messages with different personas,
     * attachments and positions.
     */
    inner class RainbowThemePresenter(
        private val fragmentChat: Int,
        private val messageListContent: Int
    ) :
        ThemePresenter {
        val fragment: ChatFragment get() = this@ChatFragment

        override val chatLayoutId: Int
            get() = fragmentChat

        override val contentLayoutId: Int
            get() = messageListContent

        override fun handle(holder: RecyclerView.ViewHolder, item: MessageWithAttachment) {
            holder.itemView.tag = item
            holder.itemView.findViewById<TextView>(R.id.content_tv).text = item.message.content

            // Hidden first and shown again only for the FIRST types, so the persona name appears
            // once at the start of each run.
            holder.itemView.findViewById<TextView>(R.id.personaName)?.visibility = View.GONE

            // FIRST types get the top group shape and LAST types the bottom shape. Every other
            // type, including the right-side variants, gets the middle shape.
            if (holder.itemViewType == VIEW_TYPE_TEXT_FIRST || holder.itemViewType == VIEW_TYPE_IMAGE_FIRST || holder.itemViewType == VIEW_TYPE_REF_FIRST) {
                holder.itemView.findViewById<View>(R.id.message_view_bg)?.setBackgroundResource(R.drawable.message_bg_group_top)
                holder.itemView.findViewById<View>(R.id.content_tv)?.setBackgroundResource(R.drawable.message_bg_group_top)
                holder.itemView.findViewById<TextView>(R.id.personaName)?.visibility = View.VISIBLE
            } else if (holder.itemViewType == VIEW_TYPE_TEXT_LAST || holder.itemViewType == VIEW_TYPE_IMAGE_LAST || holder.itemViewType == VIEW_TYPE_REF_LAST){
                holder.itemView.findViewById<View>(R.id.message_view_bg)?.setBackgroundResource(R.drawable.message_bg_group_bottom)
                holder.itemView.findViewById<View>(R.id.content_tv)?.setBackgroundResource(R.drawable.message_bg_group_bottom)
            } else {
                holder.itemView.findViewById<View>(R.id.message_view_bg)?.setBackgroundResource(R.drawable.message_bg_group_middle)
                holder.itemView.findViewById<View>(R.id.content_tv)?.setBackgroundResource(R.drawable.message_bg_group_middle)
            }


            val persona = item.persona
            if (persona != null) {
                val color = Color.parseColor(persona.color)
                // The outer background is tinted only for image and reference rows. Plain text
                // rows tint just the text bubble.
                if (item.image !=null || item.refMessage != null) {
                    holder.itemView.findViewById<View>(R.id.message_view_bg)?.backgroundTintList =
                        ColorStateList.valueOf(color)
                }
                holder.itemView.findViewById<TextView>(R.id.content_tv).backgroundTintList =
                    ColorStateList.valueOf(color)
                holder.itemView.findViewById<TextView>(R.id.content_tv)
                    .setTextColor(getTextColor(color))

                holder.itemView.findViewById<TextView>(R.id.personaName)?.text = persona.name
            } else {
                // A recycled row drops the colours and name of the persona it showed before.
                holder.itemView.findViewById<View>(R.id.message_view_bg)?.backgroundTintList = null
                holder.itemView.findViewById<TextView>(R.id.content_tv).backgroundTintList = null
                holder.itemView.findViewById<TextView>(R.id.content_tv)
                    .setTextColor(resources.getColor(R.color.colorPrimaryFont))
                holder.itemView.findViewById<TextView>(R.id.personaName)?.text = ""
            }


            val refMessage = item.refMessage
            // The reference preview opens a child session rooted at the referenced message, using
            // the Message stored in its tag.
            if (refMessage != null) {
                holder.itemView.findViewById<TextView>(R.id.refContent)?.visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.refContent)?.text =
                    refMessage.content
                holder.itemView.findViewById<TextView>(R.id.refContent)?.tag = refMessage
                holder.itemView.findViewById<TextView>(R.id.refContent)
                    ?.setOnClickListener(onRefMessageClickListener)
            }  else {
                holder.itemView.findViewById<TextView>(R.id.refContent)?.visibility = View.GONE
            }

            if (item.image != null) {
                holder.itemView.findViewById<ImageView>(R.id.imageView)?.visibility = View.VISIBLE
                val corner = requireContext().resources.getDimensionPixelSize(R.dimen.corner_radius_small)
                if(holder.itemView.findViewById<ImageView>(R.id.imageView) != null){
                    Glide.with(this@ChatFragment)
                        .load(item.image)
                        .into(holder.itemView.findViewById<ImageView>(R.id.imageView))
                }

            } else {
                holder.itemView.findViewById<ImageView>(R.id.imageView)?.visibility = View.GONE
            }

            // The button appears only for messages that have child messages. INVISIBLE keeps its
            // space, so row widths stay the same with or without it.
            if (item.children.isNotEmpty()) {
                holder.itemView.findViewById<ImageButton>(R.id.elementMenuButton).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<ImageButton>(R.id.elementMenuButton).tag = item
                holder.itemView.findViewById<ImageButton>(R.id.elementMenuButton)
                    .setOnClickListener(onSessionIndClickListener)
            } else {
                holder.itemView.findViewById<ImageButton>(R.id.elementMenuButton).visibility =
                    View.INVISIBLE
            }

            holder.itemView.findViewById<TextView>(R.id.content_tv).tag = item
            holder.itemView.findViewById<TextView>(R.id.content_tv)
                .setOnClickListener(onPersonaClickListener)

            holder.itemView.findViewById<View>(R.id.message_view_bg)?.tag = item
            holder.itemView.findViewById<View>(R.id.message_view_bg)
                ?.setOnClickListener(onPersonaClickListener)
            holder.itemView.findViewById<ImageView>(R.id.imageView)?.tag = item
            // Each row's image gets the message id as its transition name, which matches the key
            // onImageClickListener passes in its navigation extras.
            holder.itemView.findViewById<ImageView>(R.id.imageView)
                ?.findViewById<ImageView>(R.id.imageView)?.transitionName = item.message.id
            holder.itemView.findViewById<ImageView>(R.id.imageView)
                ?.setOnClickListener(onImageClickListener)

            holder.itemView.tag = item
            // A long press anywhere on the row opens the message sheet; returning true consumes
            // it.
            holder.itemView.setOnLongClickListener {
                launchMessageBottomSheet(item, holder.itemView.context)
                true
            }
        }

    }


    companion object {
        /**
         * Rows match by message id. Only the content, the attachment count, the persona's id and
         * colour, and the child count decide whether a matched row is rebound.
         */
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<MessageWithAttachment>() {

            override fun areItemsTheSame(
                oldItem: MessageWithAttachment,
                newItem: MessageWithAttachment
            ): Boolean {
                return oldItem.message.id == newItem.message.id
            }

            override fun areContentsTheSame(
                oldItem: MessageWithAttachment,
                newItem: MessageWithAttachment
            ): Boolean {
                return oldItem.message.content == newItem.message.content
                        && oldItem.attachments.size == newItem.attachments.size &&
                        oldItem.persona?.id == newItem.persona?.id &&
                        oldItem.persona?.color == newItem.persona?.color &&
                        oldItem.children.size == newItem.children.size
            }
        }
    }

    /**
     * The layout is always vertical. The reverseLayout default is true, but setupRecyclerView
     * passes true only for USER sessions.
     */
    class CustomLinearLayoutManager(context: Context, reverseLayout: Boolean = true) :
        LinearLayoutManager(context, LinearLayoutManager.VERTICAL, reverseLayout) {

        override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
            // An IndexOutOfBoundsException during layout is logged and the layout pass is dropped,
            // so the app does not crash. The list stays as it was until the next layout.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (e: IndexOutOfBoundsException) {
                Log.e("Topic List Fragment", "Inconsistency detected");
            }
        }
    }

}
