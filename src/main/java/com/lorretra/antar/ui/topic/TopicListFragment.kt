package com.lorretra.antar.ui.topic

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.findNavController
import androidx.navigation.fragment.FragmentNavigatorExtras
import androidx.paging.PagedListAdapter
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager

import com.lorretra.antar.R
import com.lorretra.antar.data.OnboardingEventType
import com.lorretra.antar.data.OnboardingFeatures
import com.lorretra.antar.data.Topic
import com.lorretra.antar.data.TopicWithPersonas
import com.lorretra.antar.ui.rating.RatingFragment
import com.lorretra.antar.utilities.AnalyticsManager
import com.lorretra.antar.utilities.Constants
import com.lorretra.antar.utilities.DateUtils
import com.lorretra.antar.utilities.EventProvider
import com.lorretra.antar.utilities.DEFAULT_PERSONA_ID_KEY
import com.lorretra.antar.utilities.InjectorUtils
import com.lorretra.antar.utilities.PreferenceHelper
import com.lorretra.antar.utilities.hideKeyboardWithDelay
import com.lorretra.antar.utilities.showKeyboardWithDelay
import com.lorretra.antar.viewmodels.TopicListViewModel

import java.util.Date
import java.util.UUID

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

import org.ocpsoft.prettytime.PrettyTime

/**
 * A Fragment representing a list of Topics, which when touched,
 * lead to a [ChatFragment] representing item details.
 */
class TopicListFragment : Fragment() {

    /**
     * Lazily initialize our [TopicListViewModel].
     */
    private val viewModelLazy = viewModels<TopicListViewModel> { InjectorUtils.provideTopicListViewModelFactory(requireContext()) }

    /**
     * Adapter to provide the list of Topics.
     */
    private var adapter: TopicsRecyclerViewAdapter = TopicsRecyclerViewAdapter()
    /**
     * The search results get their own adapter, so the main list keeps its paged data and can be
     * reattached unchanged when search is cancelled.
     */
    private var searchAdapter: TopicsRecyclerViewAdapter = TopicsRecyclerViewAdapter()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_topic_list, container, false)

        val recyclerView: RecyclerView = root.findViewById(R.id.topic_list)
        setupRecyclerView(recyclerView)

        //Start a new session.
        root.findViewById<LinearLayout>(R.id.newSession).setOnClickListener {
            //Checking and Asking for Rating.
            checkAndAskRating()

            //Updating Local Session Count.
            updateLocalSessionCount()

            val newSessionId = UUID.randomUUID().toString()
            // The search button is hidden only while the header is in search mode, so a session
            // started from search is titled with the typed query instead of today's date.
            val sessionTitle = getView()!!.findViewById<ImageView>(R.id.searchButton).let {
                if (it.visibility == View.GONE) {
                    //There is no date to show when search is involved.
                    getView()!!.findViewById<EditText>(R.id.search).text.toString()
                } else {
                    DateUtils.todaysDateInText()
                }
            }
            // If no default persona was saved, an empty string is passed on as the persona id.
            val personaId = PreferenceManager.getDefaultSharedPreferences(context).getString(DEFAULT_PERSONA_ID_KEY, "")
            //Create the session in the database
            getViewModel().createTopic(newSessionId, sessionTitle, personaId)

            //Navigate to the chat fragment of the session.
            root.findViewById<TextView>(R.id.content)?.let {
                // The session id is used as the shared element name. This only animates if the
                // destination sets the same name on its view.
                val extras = FragmentNavigatorExtras(
                        it to newSessionId
                )
                root.findNavController().navigate(
                        TopicListFragmentDirections.actionSessionFragmentToChatFragment(newSessionId, null, sessionTitle, null, null),
                        extras)
            } ?: run {
                root.findNavController().navigate(
                        TopicListFragmentDirections.actionSessionFragmentToChatFragment(newSessionId, null, sessionTitle, null, null)
                )
            }

            //Firing the onboarding events
            if (!PreferenceHelper.getBoolean(OnboardingFeatures.CREATE_SESSION.name, false)) {
                EventProvider.post(OnboardingEventType.FIRST_SESSION_CREATED, newSessionId)
                PreferenceHelper.putBoolean(OnboardingFeatures.CREATE_SESSION.name, true)
                AnalyticsManager.logFirstSessionCreated()
            } else {
                EventProvider.post(OnboardingEventType.SESSION_CREATED, newSessionId)
                AnalyticsManager.logNewSessionCreated()
            }
        }

        //Switch to search mode.
        root.findViewById<View>(R.id.searchButton).setOnClickListener {
            // The event is logged each time search mode is entered.
            AnalyticsManager.logSearchSesionStarted()

            //Transitioning header to the search mode.
            root.findViewById<ConstraintLayout>(R.id.headerContainer).let {
                TransitionManager.beginDelayedTransition(it)
                ConstraintSet().apply {
                    clone(it)
                    val constraint = ConstraintSet()
                    // The target constraints come from a separate layout that has the search
                    // arrangement. Applying them inside the delayed transition animates the header
                    // change.
                    constraint.clone(context, R.layout.sessions_top_bar_search)
                    constraint.applyTo(it)
                    getView()!!.findViewById<EditText>(R.id.search).let(::showKeyboardWithDelay)
                }
            }

            //Search RecyclerView.
            setupRecyclerViewForSearch(root.findViewById<RecyclerView>(R.id.topic_list))
            // Search results go only to the search adapter, so the main adapter's list is never
            // replaced. The observer of an earlier search is dropped first, so each entry leaves
            // one.
            getViewModel().resultTopics.removeObservers(viewLifecycleOwner)
            getViewModel().resultTopics.observe(viewLifecycleOwner, Observer {
                searchAdapter.submitList(it)
            })
        }

        //EditText for search.
        root.findViewById<EditText>(R.id.search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // afterTextChanged fires on every edit, so the view model receives each
                // intermediate query.
                getViewModel().searchEntry.postValue(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        //Cancelling the search.
        root.findViewById<View>(R.id.cancelButton).setOnClickListener {
            //Transitioning header to the main page.
            root.findViewById<ConstraintLayout>(R.id.headerContainer).let {
                TransitionManager.beginDelayedTransition(it)
                ConstraintSet().apply {
                    clone(it)
                    val constraint = ConstraintSet()
                    // The initial header layout is reapplied the same way to leave search mode.
                    constraint.clone(context, R.layout.sessions_top_bar_initial)
                    constraint.applyTo(it)
                    getView()!!.findViewById<EditText>(R.id.search).let(::hideKeyboardWithDelay)
                }
            }
            // Reattaching the main adapter puts back the full topic list in place of the search
            // results.
            setupRecyclerView(root.findViewById<RecyclerView>(R.id.topic_list))
        }

        return root
    }

    /**
     * Update the local count of session.
     */
    private fun updateLocalSessionCount() {
        // Read and write are separate steps. The new count is the stored value plus one, starting
        // from 0 when unset.
        val totalSessionCreated = PreferenceManager.getDefaultSharedPreferences(requireContext()).getInt(Constants.TOTAL_SESSION_CREATED_KEY, 0)
        PreferenceManager.getDefaultSharedPreferences(requireContext()).edit().putInt(Constants.TOTAL_SESSION_CREATED_KEY, totalSessionCreated + 1).apply()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        /**
         * Observer our [TopicListViewModel]'s Topics.
         */
        getViewModel().topics.observe(viewLifecycleOwner, Observer {
            // The main list is bound to the topics observer for the lifetime of the view.
            adapter.submitList(it)
        })

        /**
         * Observe the [TopicListViewModel]'s exported markdown file.
         */
        getViewModel().exportedMarkdown.observe(viewLifecycleOwner, Observer {
            // In the pair, first is the topic, used for the chooser title, and second is the
            // exported markdown text that is sent as plain text.
            val send = Intent()
            send.action = Intent.ACTION_SEND
            send.putExtra(Intent.EXTRA_TEXT, it.second)
            send.putExtra(Intent.EXTRA_TITLE, it.first.name)
            send.type = "text/plain"
            val shareIntent = Intent.createChooser(send, it.first.name)
            startActivity(shareIntent)
        })
    }

    /**
     * Initialize the [TopicsRecyclerViewAdapter] for the main [RecyclerView].
     */
    private fun setupRecyclerView(recyclerView: RecyclerView) {
        // Each setup makes a new layout manager, because switching adapters goes through these
        // methods and a layout manager belongs to one RecyclerView.
        recyclerView.layoutManager = CustomLinearLayoutManager(requireContext())
        recyclerView.adapter = this@TopicListFragment.adapter
        // Overscroll is set up again each time the list is configured.
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL)
    }

    /**
     * Initialize the [TopicsRecyclerViewAdapter] for the search [RecyclerView].
     */
    private fun setupRecyclerViewForSearch(recyclerView: RecyclerView) {
        recyclerView.layoutManager = CustomLinearLayoutManager(requireContext())
        recyclerView.adapter = this@TopicListFragment.searchAdapter
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL)
    }

    /**
     * Delete the [Topic] from the database.
     * @param[topic] Topic to be deleted.
     */
    private fun deleteTopic(topic: Topic) {
        // Deletion is handed to the view model. The list updates through the topics observer.
        getViewModel().deleteTopic(topic)
    }

    /**
     * Start [VisualizationFragment] for a particular session given a [Topic]
     * @param[topic] Topic to be visualized.
     */
    private fun visualizeTopic(topic: Topic) {
        requireView().findNavController().navigate(TopicListFragmentDirections.actionSessionFragmentToVisualizationFragment(topic.id, null, topic.name, topic.type))
    }

    /**
     * Start [ChatReplayFragment] for a particular session given a [Topic]
     * @param[topic] Topic to be played.
     */
    private fun replayTopic(topic: Topic) {
        requireView().findNavController().navigate(TopicListFragmentDirections.actionSessionFragmentToChatReplayFragment(topic.id, null, topic.name, topic.type))
    }

    /**
     * Update the title of the [Topic] in the database.
     * @param[topic] Topic to be updated.
     */
    private fun updateTitle(topic: Topic, title: String) {
        // updatedTime is set to now, so the row's relative time reflects the rename.
        val updatedTopic = topic.copy(name = title, updatedTime = Date())
        getViewModel().updateTitle(updatedTopic)
    }

    /**
     * Share the [Topic] to other apps in text format.
     * @param[topic] Topic to be shared/
     */
    private fun exportTopic(topic: Topic) {
        // The markdown is produced asynchronously, and sharing happens when exportedMarkdown
        // emits.
        getViewModel().generateMarkdown(topic)
    }

    /**
     * Ask for rating if necessary.
     */
    private fun checkAndAskRating() {
        val ratingDone = PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean(Constants.RATING_DONE_KEY, false)
        val totalSessionCreated = PreferenceManager.getDefaultSharedPreferences(requireContext()).getInt(Constants.TOTAL_SESSION_CREATED_KEY, 0)

        //Trigger the rating dialog.
        if (!ratingDone && totalSessionCreated >= 2 && totalSessionCreated % 2 == 0) {
            RatingFragment().apply {
                // The tag identifies this dialog in the activity's fragment manager.
                show(this@TopicListFragment.requireActivity().supportFragmentManager, "rating_fragment")
            }
        }
    }

    /**
     * Launch the [TopicBottomSheetDialogFragment] for the selected session.
     * Add the options(Delete, Export) here and add their behavior.
     */
    internal fun launchBottomSheet(item: TopicWithPersonas) {
        val bottomSheetFragment = TopicBottomSheetDialogFragment(item)
        bottomSheetFragment.setDeleteListener { deleteTopic(item.topic) }
        bottomSheetFragment.setExportListener { exportTopic(item.topic) }
        bottomSheetFragment.setVisualizeListener { visualizeTopic(item.topic) }
        bottomSheetFragment.setReplayListener { replayTopic(item.topic) }
        bottomSheetFragment.setTitleChangedListener(object : TopicBottomSheetDialogFragment.OnTitleChangedListener {
            override fun onTitleChanged(text: String) {
                updateTitle(item.topic, text)
            }
        })
        // The bottom sheet is shown on the activity's fragment manager. Each option calls back
        // into this fragment with the selected topic.
        bottomSheetFragment.show(requireActivity().supportFragmentManager, "topic_bottom_sheet")
    }


    /**
     * Retrieved the lazily initialized [TopicListViewModel] when required once.
     */
    private fun getViewModel(): TopicListViewModel = viewModelLazy.value

    /**
     * Adapter to display the list of topics as inflated in [TopicListFragment].
     */
    inner class TopicsRecyclerViewAdapter() : PagedListAdapter<TopicWithPersonas, TopicsRecyclerViewAdapter.ViewHolder>(DIFF_CALLBACK) {
        /**
         * One PrettyTime is shared by all rows of this adapter to format relative times.
         */
        private val prettyTime = PrettyTime()

        /**
         * Inflate the View with the given layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.topic_list_content, parent, false)
            return ViewHolder(view)
        }

        /**
         * OnClick listener for the items, navigating to the [ChatFragment] with details of the Topic acknowledged.
         */
        private val onClickListener: View.OnClickListener = View.OnClickListener { v ->
            val topic = v.tag as Topic

            //Navigate to the chat fragment of the session with transition animations.
            val extras = FragmentNavigatorExtras(
                    v.findViewById<TextView>(R.id.content) to topic.id
            )
            v.findNavController().navigate(
                    TopicListFragmentDirections.actionSessionFragmentToChatFragment(topic.id, null, topic.name, null, topic.type),
                    extras)

            //Firing Onboarding events from here.
            EventProvider.post(OnboardingEventType.SESSION_OPENED, topic.id)

            //Firing the analytics event.
            if (topic.type == "USER") {
                // The title image is visible only in the normal header, so this tells whether the
                // session was opened from the main list or from search results.
                if (view!!.findViewById<ImageView>(R.id.title).visibility == View.VISIBLE) {
                    AnalyticsManager.logSessionOpened()
                } else {
                    AnalyticsManager.logSearchSesionOpened()
                }
            } else {
                AnalyticsManager.logSessionOpened(topic.name)
            }
        }

        /**
         * Bind the View with the item data.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = getItem(position)
            item?.let {

                //Filling the content.
                holder.contentView.text = item.topic.name
                if (item.topic.type == "USER") {
                    holder.itemView.findViewById<TextView>(R.id.subtitle).text = prettyTime.format(item.topic.updatedTime)
                } else {
                    // Topics whose type is not "USER" show a fixed label instead of a relative
                    // time.
                    holder.itemView.findViewById<TextView>(R.id.subtitle).text = "TUTORIAL"
                }
                //Flowing persona related data.
                holder.itemView.findViewById<LinearLayout>(R.id.persona_list).removeAllViews()
                item.personas.forEach {
                    val colorView: View = LayoutInflater.from(requireContext()).inflate(R.layout.persona_color_item, null)
                    colorView.findViewById<View>(R.id.colorElement).backgroundTintList =
                            ColorStateList.valueOf(Color.parseColor(it.color))
                    holder.itemView.findViewById<LinearLayout>(R.id.persona_list).addView(colorView)
                }

                with(holder.itemView) {
                    // The click listener reads the Topic back from this tag, so the tag must be
                    // set before the listener can fire.
                    tag = item.topic
                    // The transition name is the topic id, the same value given to
                    // FragmentNavigatorExtras, which links this row's text to the chat screen in a
                    // shared element transition.
                    findViewById<TextView>(R.id.content).transitionName = item.topic.id
                    setOnClickListener(onClickListener)
                    findViewById<ImageButton>(R.id.options).setOnClickListener {
                        launchBottomSheet(item)
                    }
                }
            }
        }

        /**
         * The ViewHolder class to hold details of each View.
         * @see RecyclerView.ViewHolder
         */
        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val contentView: TextView = view.findViewById(R.id.content)
        }
    }

    class CustomLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
        /**
         * An IndexOutOfBoundsException thrown during layout is logged and dropped, so that pass
         * simply lays out nothing instead of crashing the list.
         */
        override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
            try {
                super.onLayoutChildren(recycler, state)
            } catch (e: IndexOutOfBoundsException) {
                Log.e("Topic List Fragment", "Inconsistency detected")
            }
        }
    }

    companion object {
        /**
         * Return the difference in TopicList Items for ListAdapter.
         */
        val DIFF_CALLBACK: DiffUtil.ItemCallback<TopicWithPersonas> = object : DiffUtil.ItemCallback<TopicWithPersonas>() {
            override fun areItemsTheSame(oldItem: TopicWithPersonas, newItem: TopicWithPersonas): Boolean {
                // Rows are matched by topic id, so a renamed topic is updated in place rather than
                // removed and re-added.
                return oldItem.topic.id == newItem.topic.id
            }

            override fun areContentsTheSame(oldItem: TopicWithPersonas, newItem: TopicWithPersonas): Boolean {
                // Items count as unchanged when the name and the number of personas match. A
                // change only to updatedTime, or to persona colours with the same count, does not
                // rebind the row, so its subtitle and colour chips stay as they were.
                return oldItem.topic.name == newItem.topic.name &&
                        oldItem.personas.size == newItem.personas.size
            }
        }
    }
}
