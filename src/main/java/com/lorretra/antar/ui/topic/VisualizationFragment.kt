/*
 * Shows a topic's messages as a tree in a GraphView and lets the user open, edit, delete or branch
 * from any message node. onCreate copies the navigation arguments that the view model factory
 * needs. onViewCreated then asks the view model for the graph and personas. Each graph it
 * publishes gets a fresh adapter, and the personas are kept for the message sheet. Tapping a node
 * opens a bottom sheet; its edits, deletions and persona changes go back to the view model and
 * lead to a new graph fetch. Orientation buttons, menu items and the download button all act on
 * the same graph view, either re-laying it out or capturing it as a bitmap.
 */
package com.lorretra.antar.ui.topic

import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.google.android.material.snackbar.Snackbar
import com.lorretra.antar.R
import com.lorretra.antar.data.Message
import com.lorretra.antar.data.MessageWithAttachment
import com.lorretra.antar.data.Persona
import com.lorretra.antar.data.SessionType
import com.lorretra.antar.ui.message.MessageBottomSheetDialogFragment
import com.lorretra.antar.utilities.InjectorUtils
import com.lorretra.antar.viewmodels.ChatViewModel

import de.blox.graphview.Graph
import de.blox.graphview.GraphAdapter
import de.blox.graphview.GraphView
import de.blox.graphview.Node
import de.blox.graphview.tree.BuchheimWalkerAlgorithm
import de.blox.graphview.tree.BuchheimWalkerConfiguration

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VisualizationFragment : Fragment() {

    private val args: VisualizationFragmentArgs by navArgs()
    /**
     * These four are copied from the navigation arguments in onCreate; later code dereferences
     * topicId and title with !!, so those two must be present.
     */
    private var topicId: String? = null
    private var parentId: String? = null
    private var title: String? = null
    private var sessionType: String? = null

    /**
     * Created lazily, and the factory reads topicId and parentId, so the first access must come
     * after onCreate; the first use is in onViewCreated.
     */
    private val viewModel: ChatViewModel by viewModels {
        InjectorUtils.provideChatViewModelFactory(requireContext(), topicId, parentId)
    }

    /**
     * Cleared and refilled only on a non-empty emission, so a null or empty persona list keeps the
     * last known personas for the message sheet.
     */
    private val personaList: MutableList<Persona> = mutableListOf()

    // Tree orientation: 1 = top to bottom, 2 = bottom to top, 3 = left to right, 4 = right to left
    private var orientation: Int = 3

    /**
     * Keys use the same orientation codes as the orientation field; the map is empty until
     * onViewCreated fills it, and refreshSelectedOrientation recolours only what it holds.
     */
    private var orientationMap: Map<Int, ImageButton> = mapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        topicId = args.topicId
        parentId = args.parentId
        title = args.title
        sessionType = args.sessionType
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_visualization, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val graphView = requireView().findViewById<GraphView>(R.id.graph)
        // A layout is set before any adapter, using the current orientation field, which is 3 on
        // first creation.
        setLayout(graphView)

        orientationMap = mapOf(
            3 to requireView().findViewById<ImageButton>(R.id.leftToRight),
            4 to requireView().findViewById<ImageButton>(R.id.rightToLeft),
            1 to requireView().findViewById<ImageButton>(R.id.topToBottom),
            2 to requireView().findViewById<ImageButton>(R.id.bottomToTop)
        )

        // Marks left-to-right as selected to match the default orientation 3; setupModes later
        // repaints all four buttons from the real field value.
        requireView().findViewById<ImageButton>(R.id.leftToRight)
            .setBackgroundColor(requireContext().getColor(R.color.colorBackground))

        val graph = Graph()
        // Declared as var because the click listener below reads the captured variable, so after
        // the graph observer swaps adapters, clicks resolve positions against the current graph.
        var adapter = VisualizationGraphAdapter(graph)
        val listener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                // The position indexes the node list through getItem, which calls
                // getNodeAtPosition.
                val node = adapter.getItem(position) as Node
                val data = node.data
                // Only message nodes open a sheet; a node holding a String does nothing when
                // tapped.
                if (data is MessageWithAttachment) {
                    launchVisualizationBottomSheet(data, requireContext())
                }
            }
        }
        requireView().findViewById<GraphView>(R.id.graph).apply {
            setAdapter(adapter)
        }
        requireView().findViewById<GraphView>(R.id.graph).apply {
            setOnItemClickListener(listener)
        }
        // Each emitted Graph replaces the adapter, while the layout algorithm already set on the
        // view stays as it is.
        viewModel.graphLiveData.observe(viewLifecycleOwner, Observer { g ->
            adapter = VisualizationGraphAdapter(g)
            requireView().findViewById<GraphView>(R.id.graph).apply {
                setAdapter(adapter)
            }
        })

        viewModel.personas.observe(
            viewLifecycleOwner, Observer {
                if (!it.isNullOrEmpty()) {
                    personaList.clear()
                    personaList.addAll(it)
                }
            }
        )

        // The !! throws if the title or topicId argument is null; both requests start only after
        // the observers are registered.
        viewModel.fetchGraph(topicId, parentId, title!!)
        viewModel.fetchPersonas(topicId!!)
        // Runs last because refreshSelectedOrientation reads orientationMap, which must already be
        // filled.
        setupModes()
    }

    private fun setupModes() {
        // The orientation field outlives a recreated view, so this repaints the buttons and
        // re-applies the layout from it, for example highlighting top-to-bottom when the field is
        // 1.
        refreshSelectedOrientation()
        requireView().findViewById<ImageButton>(R.id.leftToRight).setOnClickListener {
            orientation = 3
            refreshSelectedOrientation()
        }

        requireView().findViewById<ImageButton>(R.id.rightToLeft).setOnClickListener {
            orientation = 4
            refreshSelectedOrientation()
        }

        requireView().findViewById<ImageButton>(R.id.topToBottom).setOnClickListener {
            orientation = 1
            refreshSelectedOrientation()
        }

        requireView().findViewById<ImageButton>(R.id.bottomToTop).setOnClickListener {
            orientation = 2
            refreshSelectedOrientation()
        }
        requireView().findViewById<ImageButton>(R.id.download).setOnClickListener {
            // Capture runs on the main thread and the save off it; both the toolbar button and the
            // save_as_image menu item follow this same path. The work belongs to the view, so
            // leaving the screen cancels it before the result is shown.
            viewLifecycleOwner.lifecycleScope.launch {
                val graphView = requireView().findViewById<GraphView>(R.id.graph)
                val bitmap: Bitmap = screenshot(graphView)
                storeScreenshot(bitmap, "screenshot.jpg")
            }
        }
        requireView().findViewById<ImageButton>(R.id.close).setOnClickListener {
            // Leaves the screen the same way the home menu item does.
            findNavController().popBackStack()
        }
    }

    private fun refreshSelectedOrientation() {
        // The selected button gets colorBackground and the other three get
        // colorMessageContainerBackground, so exactly one matching entry shows as selected.
        orientationMap.forEach { (o, b) ->
            if (o == orientation) {
                b.setBackgroundColor(requireContext().getColor(R.color.colorBackground))
            } else {
                b.setBackgroundColor(
                    requireContext().getColor(R.color.colorMessageContainerBackground)
                )
            }
        }
        // Same spacing as setLayout; only the orientation varies. For example, orientation 4 draws
        // the tree right to left.
        val configuration: BuchheimWalkerConfiguration = BuchheimWalkerConfiguration.Builder()
            .setSiblingSeparation(100)
            .setLevelSeparation(300)
            .setSubtreeSeparation(300)
            .setOrientation(orientation)
            .build()
        requireView().findViewById<GraphView>(R.id.graph)
            .setLayout(BuchheimWalkerAlgorithm(configuration))
    }

    private fun launchVisualizationBottomSheet(
        messageWithAttachment: MessageWithAttachment,
        context: Context
    ) {

        // The sheet receives the shared persona list, the message's current persona id or null,
        // and the session type mapped from the nullable sessionType argument.
        val fragment = MessageBottomSheetDialogFragment(
            messageWithAttachment, personaList, messageWithAttachment.persona?.id, false,
            SessionType.getSessionType(sessionType)
        )
        // Captured by the listeners below; only a content edit sets it. It decides whether closing
        // the sheet refetches the graph.
        var isDirty = false
        fragment.apply {
            setDeleteListener(View.OnClickListener {
                deleteMessage(messageWithAttachment.message)
            })
            setSessionListener(View.OnClickListener {
                launchChildSession(context, messageWithAttachment.message)
            })
            onContentChangedListener(object :
                MessageBottomSheetDialogFragment.OnContentChangedListener {
                override fun onContentChagned(text: String) {
                    isDirty = true
                    // Copies from the message the sheet currently holds, so only the content field
                    // is replaced before the silent update.
                    val toBeUpdated = fragment.message.message.copy(content = text)
                    viewModel.updateMessageSilent(toBeUpdated)
                }
            })
            onPersonaChangeListener(object : MessageBottomSheetDialogFragment.OnPersonaChangeListener {
                override fun onPersonaSelected(persona: Persona) {
                    // Persona changes refetch right away in updateMessagePersona, so they do not
                    // need isDirty.
                    updateMessagePersona(messageWithAttachment, persona.id)
                }
            })
            onDoneChangedListener(View.OnClickListener {
                // The done button and the dialog dismissal each check isDirty, so both can trigger
                // a refetch after one editing session.
                if (isDirty) viewModel.fetchGraph(topicId, parentId, title!!)
            })
        }
        fragment.dialog?.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(di: DialogInterface) {
                if (isDirty) viewModel.fetchGraph(topicId, parentId, title!!)
            }
        })
        fragment.show(requireActivity().supportFragmentManager, "visualization_bottom_sheet")
    }

    private fun launchChildSession(context: Context, message: Message) {
        // Opens a chat for the topic, passing the tapped message's id and content; the view? call
        // does nothing once the fragment has no view.
        view?.findNavController()?.navigate(
            VisualizationFragmentDirections
                .actionVisualizationFragmentToChatFragment(topicId, message.id, message.content)
        )
    }

    private fun deleteMessage(message: Message) {
        viewModel.deleteMessage(message)
        // The graph is refetched right after the delete request so the tree drops the removed
        // node.
        viewModel.fetchGraph(topicId, parentId, title!!)
    }

    private fun updateMessagePersona(message: MessageWithAttachment, personaId: String) {
        viewModel.updateMessagePersona(message, personaId)
        // Refetches so the node is redrawn with the new persona's colour.
        viewModel.fetchGraph(topicId, parentId, title!!)
    }

    private fun setLayout(view: GraphView) {
        val configuration: BuchheimWalkerConfiguration = BuchheimWalkerConfiguration.Builder()
            .setSiblingSeparation(100)
            .setLevelSeparation(300)
            .setSubtreeSeparation(300)
            .setOrientation(orientation)
            .build()
        // Uses the same spacing values as refreshSelectedOrientation.
        view.setLayout(BuchheimWalkerAlgorithm(configuration))
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_visualization_orientations, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The spacing is fixed here; the when block below picks the orientation for this single
        // re-layout.
        val builder = BuchheimWalkerConfiguration.Builder()
        builder.setSiblingSeparation(100)
        builder.setLevelSeparation(300)
        builder.setSubtreeSeparation(300)
        when (item.itemId) {
            // After popping the back stack, this branch, like the orientation items, still falls
            // through to the setLayout call below.
            android.R.id.home -> findNavController().popBackStack()
            R.id.to_bottom -> builder.setOrientation(1)
            R.id.to_top -> builder.setOrientation(2)
            R.id.to_left -> builder.setOrientation(4)
            // Re-applies the stored orientation. The menu choices above change only the layout;
            // they leave the orientation field and button highlight unchanged.
            R.id.action_settings -> builder.setOrientation(orientation)
            // Returns early, so saving never changes the layout.
            R.id.save_as_image -> {
                viewLifecycleOwner.lifecycleScope.launch {
                    val graphView = requireView().findViewById<GraphView>(R.id.graph)
                    val bitmap: Bitmap = screenshot(graphView)
                    storeScreenshot(bitmap, "screenshot.jpg")
                }
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Any orientation not set on the builder is left at its default value.
        requireView().findViewById<GraphView>(R.id.graph)
            .setLayout(BuchheimWalkerAlgorithm(builder.build()))
        return true
    }

    /**
     * Called on the main thread: it shows a Snackbar and lays out and draws the view.
     */
    private suspend fun screenshot(v: View): Bitmap {
        // The notice appears before the capture starts, so the user sees it even if the save takes
        // a while.
        Snackbar.make(requireView(), "Saving image ...", Snackbar.LENGTH_SHORT).show()
        // createBitmap throws on a zero width or height, so the graph view must already be
        // measured and laid out.
        val bitmap: Bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        val canvas: Canvas = Canvas(bitmap)
        // Places the view at the origin with its current size, so the drawing fills the bitmap
        // from its top-left corner.
        v.layout(0, 0, v.width, v.height)
        v.draw(canvas)
        return bitmap
    }

    private suspend fun storeScreenshot(bitmap: Bitmap, filename: String) {
        // Writes the bitmap into the shared image collection; the filename argument is not used,
        // the title is always "Image".
        // insertImage returns null when nothing was stored.
        val saved = withContext(Dispatchers.IO) {
            // The write runs on the IO dispatcher to keep the disk work off the main thread.
            android.provider.MediaStore.Images.Media.insertImage(
                requireContext().contentResolver, bitmap, "Image", "Description"
            )
        }
        // Runs back on the caller's main-thread context once withContext returns, so touching the
        // view here is allowed.
        Snackbar.make(requireView(), if (saved != null) "Image saved in gallery." else "Image could not be saved.", Snackbar.LENGTH_SHORT).show()
    }


    /**
     * Wraps one Graph; a new adapter is made for each graph the view model publishes, not an
     * update to an existing one.
     */
    inner class VisualizationGraphAdapter(private val g: Graph) : GraphAdapter<GraphView.ViewHolder>(g) {
        inner class SimpleViewHolder(
            itemView: View
        ) :
            GraphView.ViewHolder(itemView)

        override fun getCount(): Int {
            return g.nodeCount
        }

        /**
         * Returns the Node itself; the click listener and onBindViewHolder both cast it back and
         * read its data.
         */
        override fun getItem(position: Int): Any {
            return g.getNodeAtPosition(position)
        }

        override fun isEmpty(): Boolean {
            return !g.hasNodes()
        }

        /**
         * Every node uses the same visualization_node layout; the viewType is ignored.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GraphView.ViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(
                    R.layout.visualization_node,
                    parent,
                    false
                )
            return SimpleViewHolder(view)
        }

        override fun onBindViewHolder(viewHolder: GraphView.ViewHolder, data: Any, position: Int) {
            // Shadows the parameter with the node's payload, which is either a
            // MessageWithAttachment or a String.
            val data = (data as Node).data
            if (data is MessageWithAttachment) {
                // Without a persona the tint and text colour go back to the layout's, so a reused
                // view keeps no earlier node's colours.
                if (data.persona != null) {
                    // Color.parseColor throws IllegalArgumentException if the persona's colour
                    // string cannot be parsed.
                    val color = Color.parseColor(data.persona!!.color)
                    viewHolder.itemView.backgroundTintList =
                        ColorStateList.valueOf(color)
                    viewHolder.itemView.findViewById<TextView>(R.id.textView).setTextColor(
                        getTextColor(color)
                    )
                } else {
                    viewHolder.itemView.backgroundTintList = null
                    viewHolder.itemView.findViewById<TextView>(R.id.textView)
                        .setTextColor(requireContext().getColor(R.color.dorian))
                }
                // The image field is a file path, turned into a file Uri for the ImageView.
                if (data.image != null) {
                    viewHolder.itemView.findViewById<ImageView>(R.id.imageView).visibility =
                        View.VISIBLE
                    viewHolder.itemView.findViewById<ImageView>(
                        R.id.imageView
                    ).setImageURI(Uri.fromFile(File(data.image)))
                } else {
                    viewHolder.itemView.findViewById<ImageView>(R.id.imageView).visibility =
                        View.GONE
                }

                // The quoted message's content is shown inside refContent only when a referenced
                // message exists; otherwise both views are hidden.
                if (data.refMessage != null) {
                    viewHolder.itemView.findViewById<LinearLayout>(R.id.refContent).visibility =
                        View.VISIBLE
                    viewHolder.itemView.findViewById<TextView>(R.id.refContent_tv).visibility =
                        View.VISIBLE
                    viewHolder.itemView.findViewById<TextView>(R.id.refContent_tv).text =
                        data.refMessage!!.content
                } else {
                    viewHolder.itemView.findViewById<LinearLayout>(R.id.refContent).visibility =
                        View.GONE
                    viewHolder.itemView.findViewById<TextView>(R.id.refContent_tv).visibility =
                        View.GONE
                }
                viewHolder.itemView.findViewById<TextView>(R.id.textView).text =
                    data.message.content
            } else if (data is String) {
                viewHolder.itemView.findViewById<TextView>(R.id.textView).text = data
                viewHolder.itemView.findViewById<TextView>(R.id.textView)
                    .setTextColor(requireContext().getColor(R.color.dorian))
            }
        }

        /**
         * Uses weighted luminance in 0..1 and picks black once it exceeds 0.5. Yellow (255,255,0)
         * gives (76.2+149.7)/255 ≈ 0.886, so black; red (255,0,0) gives 0.299, so white.
         */
        fun getTextColor(color: Int): Int {
            val r = Color.red(color)
            val g = Color.green(color)
            val b = Color.blue(color)
            val luminance = (0.299 * r + 0.587 * g + 0.114 * b) / 255
            return if (1 - luminance < 0.5) Color.BLACK else Color.WHITE
        }
    }
}
