/*
 * Replays a stored chat session as a bottom-anchored message list with pause, play, restart and
 * step controls that drive ChatViewModel. onCreate copies the navigation arguments and the theme
 * preference into fields before the view model is first used. The view model's factory reads
 * topicId and parentId, and the theme decides which layouts are inflated. onViewCreated observes
 * title, messages and personas, then starts the load. Row binding stores each item in its views'
 * tags, so the shared click listeners can read it back to open a bottom sheet or the image viewer,
 * or to navigate to a child session.
 */
package com.lorretra.antar.ui.message

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.findNavController
import androidx.navigation.fragment.FragmentNavigatorExtras
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionInflater
import com.bumptech.glide.Glide
import com.lorretra.antar.R
import com.lorretra.antar.data.Message
import com.lorretra.antar.data.MessageWithAttachment
import com.lorretra.antar.data.Persona
import com.lorretra.antar.data.SessionType
import com.lorretra.antar.persona.AddPersonaListener
import com.lorretra.antar.utilities.AnalyticsManager
import com.lorretra.antar.utilities.InjectorUtils
import com.lorretra.antar.viewmodels.ChatViewModel
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

/**
 * Of the AddPersonaListener callbacks, only onPersonaChoosen does any work; the other two are
 * empty.
 */
class ChatReplayFragment : Fragment(), AddPersonaListener {
    /**
     * Created in setupRecyclerView during onCreateView, so it is null before the view exists and
     * stays null if the view is never built.
     */
    private var adapter: MessagesRecyclerViewAdapter? = null
    /**
     * topicId and parentId are filled from the navigation arguments in onCreate, which runs before
     * the lazy viewModel is first touched, so the factory lambda sees their values.
     */
    private var topicId: String? = null
    private var parentId: String? = null
    private var sessionTitle: String? = null
    private var sessionType: String? = null
    private val args: ChatReplayFragmentArgs by navArgs()
    private var selectedTheme = Theme.RAINBOW
    /**
     * The factory lambda runs only on the first access, which happens in onViewCreated; later
     * changes to topicId or parentId do not reach an existing view model.
     */
    private val viewModel: ChatViewModel by viewModels() { InjectorUtils.provideChatViewModelFactory(requireContext(), topicId, parentId) }
    /**
     * Every lookup uses getValue, which throws NoSuchElementException for a theme with no entry,
     * and only RAINBOW has one.
     */
    private val themeMap = mapOf(
        Theme.RAINBOW to RainbowThemePresenter(R.layout.fragment_chat_replay, R.layout.message_list_content)
    )
    /**
     * Keyed by persona id, so a persona that arrives again replaces the earlier entry; its values
     * are the choices offered in the message bottom sheet.
     */
    private val personaMap = mutableMapOf<String, Persona>()

    /**
     * Each click listener reads its item from the clicked view's tag, which
     * RainbowThemePresenter.handle sets during binding; a tag of another type makes the cast
     * throw.
     */
    private val onPersonaClickListener = View.OnClickListener { v ->
        val message = v.tag as MessageWithAttachment
        val context = v.context
        launchMessageBottomSheet(message, context)
    }

    private val onImageClickListener = View.OnClickListener { v ->
        val message = v.tag as MessageWithAttachment
        // The shared element name "image" matches the transitionName that handle gives each row's
        // imageView.
        val extras = FragmentNavigatorExtras(v to "image")
        view?.findNavController()?.navigate(ChatReplayFragmentDirections.actionChatReplayFragmentToShowImageFragment(message.image!!, message.message.id), extras)
    }

    private val onSessionIndClickListener = View.OnClickListener { v ->
        val context = v.context
        val message = v.tag as MessageWithAttachment
        launchChildSession(context, message.message)
    }

    /**
     * The refContent tag holds the referenced Message itself, not a MessageWithAttachment, hence
     * the different cast.
     */
    private val onRefMessageClickListener = View.OnClickListener { v ->
        val context = v.context
        val message = v.tag as Message
        launchChildSession(context, message)
    }

    /**
     * Analytics sessions are tied to attachment: one starts on attach and is closed on detach.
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
        sessionType = args.sessionType
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // The "rainbow" fallback covers both a missing key and a null stored value.
        selectedTheme = Theme.getTheme(prefs.getString("messages_theme", "rainbow") ?: "rainbow")
        // Used to animate the title field, whose transitionName is set to topicId in
        // onViewCreated.
        sharedElementEnterTransition = TransitionInflater.from(requireContext()).inflateTransition(android.R.transition.move)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The selected theme's presenter supplies the screen layout, so the theme must be resolved
        // in onCreate before this runs.
        val view = inflater.inflate(themeMap.getValue(selectedTheme).chatLayoutId, container, false)
        // Set the adapter
        setupRecyclerView(view.findViewById(R.id.message_list))
        OverScrollDecoratorHelper.setUpOverScroll(
            view.findViewById<RecyclerView>(R.id.message_list),
            OverScrollDecoratorHelper.ORIENTATION_VERTICAL
        )
        // The controls have three states. Pause shows while playing, playContainer shows while
        // paused, and replay shows once the message stream reports empty. Each handler sets all
        // three visibilities and then calls the view model.
        view.findViewById<ImageView>(R.id.pause).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.pause).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.playContainer).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.replay).visibility = View.GONE
            viewModel.pauseReplay()
        }
        view.findViewById<ImageView>(R.id.play).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.pause).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.playContainer).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.replay).visibility = View.GONE
            viewModel.resumeReplay()
        }
        view.findViewById<ImageView>(R.id.replay).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.pause).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.playContainer).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.replay).visibility = View.GONE
            viewModel.restartReplay()
        }

        // Steps the replay by one message and leaves the control visibility unchanged.
        view.findViewById<ImageView>(R.id.next).setOnClickListener {
            viewModel.nextMessageInReplay()
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<EditText>(R.id.title).transitionName = topicId
        // The argument title is shown at once, and the viewModel.title observer below overwrites
        // it when it emits.
        if (sessionTitle != null) {
            requireView().findViewById<EditText>(R.id.title).setText(sessionTitle)
        }
        requireView().findViewById<ImageButton>(R.id.backBtn).setOnClickListener {
            findNavController().popBackStack()
        }
        requireView().findViewById<ImageButton>(R.id.graph).setOnClickListener {
            launchVisualization()
        }
        viewModel.title.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<EditText>(R.id.title).setText(it)
        })

        // An empty list is treated as the end of the replay: only the replay button is shown, and
        // the list is not submitted, so the messages already shown stay on screen.
        viewModel.messages.observe(viewLifecycleOwner, Observer {
            if (it.isEmpty()) {
                requireView().findViewById<ImageView>(R.id.pause).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.playContainer).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.replay).visibility = View.VISIBLE
            } else {
                adapter?.submitList(it)
            }
        })
        // Personas are only added or replaced, never removed, so the map keeps every persona seen
        // during this fragment's lifetime.
        viewModel.personas.observe(viewLifecycleOwner, Observer {
            if (it != null && it.isNotEmpty()) {
                it.forEach {
                    personaMap[it.id] = it
                }
            }
        })
        // Called after all observers are registered, so the first emissions from the load reach
        // them.
        viewModel.fetchReplayData()
    }

    private fun setupRecyclerView(recyclerView: RecyclerView) {
        adapter = MessagesRecyclerViewAdapter()
        recyclerView.adapter = adapter
        // Reverse layout puts adapter position 0 at the bottom, which is where the newest item is
        // expected.
        recyclerView.layoutManager = CustomLinearLayoutManager(requireContext())
        adapter?.registerAdapterDataObserver(object :
            RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                super.onItemRangeInserted(positionStart, itemCount)
                // After every insert, waits 300 ms on the calling thread's Looper before
                // smooth-scrolling to position 0, letting the diffed layout settle before the list
                // moves.
                Handler().postDelayed({
                    recyclerView.smoothScrollToPosition(0)
                }, 300)
            }
        })


    }

    /**
     * A ListAdapter, so submitList diffs each new list against the old one using DIFF_CALLBACK on
     * a background thread.
     */
    inner class MessagesRecyclerViewAdapter :
        ListAdapter<MessageWithAttachment, MessagesRecyclerViewAdapter.ViewHolder>(
            DIFF_CALLBACK
        ) {
        val VIEW_TYPE_TEXT = 100
        val VIEW_TYPE_IMAGE = 101
        val VIEW_TYPE_REF = 102
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Image and reference rows share message_list_content_ref, and text rows use the
            // theme's content layout. A single ViewHolder class serves both, so the presenter
            // looks up layout-specific views null-safely.
            if (viewType == VIEW_TYPE_IMAGE || viewType == VIEW_TYPE_REF) {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.message_list_content_ref, parent, false)
                return ViewHolder(view)
            }
            val view = LayoutInflater.from(parent.context)
                .inflate(themeMap.getValue(selectedTheme).contentLayoutId, parent, false)
            return ViewHolder(view)
        }

        /**
         * The image check comes first. For example, a TEXT message with both an image and a
         * refMessage becomes VIEW_TYPE_IMAGE, and any type other than TEXT becomes VIEW_TYPE_REF.
         */
        override fun getItemViewType(position: Int): Int {
            val element = getItem(position)
            return when (element.message.type) {
                "TEXT" -> {
                    when {
                        element.image != null -> VIEW_TYPE_IMAGE
                        element.refMessage != null -> VIEW_TYPE_REF
                        else -> VIEW_TYPE_TEXT
                    }
                }
                else -> {
                    VIEW_TYPE_REF
                }
            }
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val element = getItem(position)
            // All binding is delegated to the selected theme's presenter.
            themeMap.getValue(selectedTheme).handle(holder, element)
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
    }

    companion object {
        /**
         * Rows are matched by message id. A row is rebound only when its content, attachment count
         * or persona id changes, so other changes, such as a new image or new children, do not
         * refresh it.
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
                        && oldItem.attachments.size == newItem.attachments.size
                        && oldItem.persona?.id == newItem.persona?.id
            }

        }
    }


    private fun deleteMessage(message: Message) {
        viewModel.deleteMessage(message)
    }

    private fun updateMessagePersona(message: MessageWithAttachment, personaId: String) {
        viewModel?.updateMessagePersona(message, personaId)
    }

    /**
     * The sheet is built only when the message has a persona. Without one, bottomSheet is null and
     * the click does nothing.
     */
    private fun launchMessageBottomSheet(message: MessageWithAttachment, context: Context) {
        val bottomSheet = message.persona?.let {
            MessageBottomSheetDialogFragment(
                message, personaMap.values,
                it.id, false,
                SessionType.getSessionType(sessionType)
            ).apply {
                setDeleteListener(View.OnClickListener {
                    deleteMessage(message.message)
                })
                setSessionListener(View.OnClickListener {
                    launchChildChatSession(context, message.message)
                })
                onPersonaChangeListener(object :
                    MessageBottomSheetDialogFragment.OnPersonaChangeListener {
                    override fun onPersonaSelected(persona: Persona) {
                        updateMessagePersona(message, persona.id)
                    }

                })

            }
        }
        bottomSheet?.show(requireActivity().supportFragmentManager, "message_bottom_sheet")

    }

    /**
     * Opens ChatFragment with the message id as the new parent and the message content as the
     * title.
     */
    private fun launchChildChatSession(context: Context, message: Message) {
        view?.findNavController()?.navigate(
            ChatReplayFragmentDirections.actionChatReplayFragmentToChatFragment(
                topicId,
                message.id,
                message.content
            )
        )
    }

    /**
     * Uses the self action, so a new replay screen opens for the session branching from this
     * message, with its id as the parentId.
     */
    private fun launchChildSession(context: Context, message: Message) {
        view?.findNavController()?.navigate(
            ChatReplayFragmentDirections.actionChatReplayFragmentSelf(
                topicId,
                message.id,
                message.content
            )
        )
    }

    /**
     * sessionTitle falls back to "" because the visualization action takes a non-null title.
     */
    private fun launchVisualization() {
        requireView().findNavController()?.navigate(
            ChatReplayFragmentDirections.actionChatReplayFragmentToVisualizationFragment(
                topicId,
                parentId,
                sessionTitle ?: ""
            )
        )
    }

    /**
     * reverseLayout is true. An IndexOutOfBoundsException during layout is logged and that layout
     * pass is dropped, so the app keeps running.
     */
    class CustomLinearLayoutManager(context: Context) :
        LinearLayoutManager(context, RecyclerView.VERTICAL, true) {
        override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
            try {
                super.onLayoutChildren(recycler, state)
            } catch (e: IndexOutOfBoundsException) {
                Log.e("Topic List Fragment", "Inconsistency detected")
            }
        }
    }

    inner class LightThemePresenter(
        private val fragmentChat: Int,
        private val messageListContent: Int
    ) : ThemePresenter {
        override val chatLayoutId: Int
            get() = fragmentChat
        override val contentLayoutId: Int
            get() = messageListContent

        /**
         * Binds nothing, so rows keep whatever the inflated layout shows.
         */
        override fun handle(holder: RecyclerView.ViewHolder, item: MessageWithAttachment) {

        }
    }

    inner class RainbowThemePresenter(
        private val fragmentChat: Int,
        private val messageListContent: Int
    ) : ThemePresenter {
        override val chatLayoutId: Int
            get() = fragmentChat
        override val contentLayoutId: Int
            get() = messageListContent

        override fun handle(holder: RecyclerView.ViewHolder, item: MessageWithAttachment) {
            val view = holder.itemView
            view.tag = item
            view.findViewById<TextView>(R.id.content_tv).text = item.message.content
            // The name view is hidden here and stays hidden even after its text is set below.
            view.findViewById<TextView>(R.id.name)?.visibility = View.GONE

            if (item.persona != null) {
                // Color.parseColor throws IllegalArgumentException if the persona's color string
                // cannot be parsed.
                val color = Color.parseColor(item.persona!!.color)
                // message_view_bg is looked up null-safely and tinted only for image and reference
                // rows, which use the ref layout.
                if (item.image != null || item.refMessage != null) {
                    view.findViewById<View>(R.id.message_view_bg)
                        ?.backgroundTintList = ColorStateList.valueOf(color)
                }
                view.findViewById<TextView>(R.id.content_tv)
                    .backgroundTintList = ColorStateList.valueOf(color)

                view.findViewById<TextView>(R.id.content_tv).setTextColor(getTextColor(color))
                view.findViewById<TextView>(R.id.name)?.text = item.persona!!.name
            }
            // Recycled holders can carry an old reference, so the view is hidden explicitly when
            // refMessage is null.
            item.refMessage?.let {
                view.findViewById<TextView>(R.id.refContent).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.refContent).text = it.content
                view.findViewById<TextView>(R.id.refContent).tag = it
                view.findViewById<TextView>(R.id.refContent).setOnClickListener(
                    onRefMessageClickListener
                )
            } ?: run {
                view.findViewById<TextView>(R.id.refContent)?.visibility = View.GONE
            }
            if (item.image != null) {
                view.findViewById<ImageView>(R.id.imageView)?.visibility = View.VISIBLE
                val cornerRadius =
                    requireContext().resources.getDimensionPixelSize(R.dimen.corner_radius_small)
                Glide.with(this@ChatReplayFragment).load(item.image)
                    .into(view.findViewById<ImageView>(R.id.imageView))
            } else {
                view.findViewById<ImageView>(R.id.imageView)?.visibility = View.GONE
            }
            // The session indicator appears only when the message has children, and clicking it
            // opens the child session replay.
            if (item.children.isNotEmpty()) {
                view.findViewById<ImageButton>(R.id.elementMenuButton).visibility = View.VISIBLE
                view.findViewById<ImageButton>(R.id.elementMenuButton).tag =
                    item
                view.findViewById<ImageButton>(R.id.elementMenuButton)
                    .setOnClickListener(onSessionIndClickListener)
            } else {
                view.findViewById<ImageButton>(R.id.elementMenuButton).visibility = View.GONE
            }
            // Tapping the content text opens the persona bottom sheet for this item.
            view.findViewById<TextView>(R.id.content_tv).tag = item
            view.findViewById<TextView>(R.id.content_tv).setOnClickListener(onPersonaClickListener)
            // The text layout may have no imageView, hence the let; when present it gets the tag
            // and the shared-element name that onImageClickListener uses.
            view.findViewById<ImageView>(R.id.imageView)?.let {
                it.tag = item
                it.findViewById<ImageView>(R.id.imageView).transitionName = "image"
                it.setOnClickListener(onImageClickListener)
            }
        }

    }

    /**
     * Any persona choice triggers a refetch of the topic's personas, which refills personaMap
     * through the observer; topicId!! throws if the topic id is null.
     */
    override fun onPersonaChoosen(persona: Persona) {
        viewModel.fetchPersonas(topicId!!)
    }

    /**
     * Returns BLACK when the weighted brightness (0.299 R + 0.587 G + 0.114 B) / 255 is above 0.5,
     * and WHITE otherwise. For yellow (255,255,0), brightness is 225.93 / 255 ≈ 0.886, so 1 −
     * 0.886 = 0.114 < 0.5 gives black. For blue (0,0,255), brightness is about 0.114, so 0.886
     * gives white.
     */
    fun getTextColor(color: Int): Int {
        return if (1 - (Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114) / 255 < 0.5) Color.BLACK else Color.WHITE
    }

    override fun onCreateNewPersona(topicId: String?) {
    }

    override fun onPersonaUpdated(persona: Persona) {
    }

}
