// Stand-in for de.blox.graphview.GraphView (GraphView library by blox, not served by the
// registry): a view that holds one child view per node (made by the GraphAdapter), places them
// with the layout algorithm, draws the edges between them, and reports taps on a node to the
// item click listener. A tree larger than the view is scaled down to fit (the library zooms).
package de.blox.graphview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import de.blox.graphview.tree.BuchheimWalkerAlgorithm

/**
 * Builds one child view per node when the adapter is set, measures each child with no bounds, and
 * passes those sizes to the layout algorithm in onMeasure. The Result kept there drives onLayout,
 * which centers the drawing and scales each placed child from its top-left corner by one factor
 * between 0.05 and 1. Children are made only in setAdapter, so a later change to the graph needs
 * setAdapter again. dispatchDraw paints the edges as elbows before the children, so the nodes
 * cover the lines. With no adapter or layout set, no child is placed and no edge is drawn.
 */
class GraphView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewGroup(context, attrs) {

    open class ViewHolder(val itemView: View)

    private var adapter: GraphAdapter<ViewHolder>? = null
    private var layoutAlgorithm: BuchheimWalkerAlgorithm? = null
    private var onItemClickListener: AdapterView.OnItemClickListener? = null
    private var result: BuchheimWalkerAlgorithm.Result? = null
    private val nodeViews = mutableListOf<Pair<Node, View>>()
    private val padding = (16 * resources.displayMetrics.density).toInt()
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
    }

    init {
        setWillNotDraw(false)
    }

    @Suppress("UNCHECKED_CAST")
    fun setAdapter(adapter: GraphAdapter<*>) {
        this.adapter = adapter as GraphAdapter<ViewHolder>
        removeAllViews()
        nodeViews.clear()
        for (position in 0 until adapter.getCount()) {
            val holder = adapter.onCreateViewHolder(this, 0)
            adapter.onBindViewHolder(holder, adapter.getItem(position), position)
            val view = holder.itemView
            view.setOnClickListener {
                onItemClickListener?.onItemClick(null, it, position, position.toLong())
            }
            nodeViews.add(adapter.graph.getNodeAtPosition(position) to view)
            addView(view)
        }
        requestLayout()
        invalidate()
    }

    fun setLayout(layout: BuchheimWalkerAlgorithm) {
        layoutAlgorithm = layout
        requestLayout()
        invalidate()
    }

    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener) {
        onItemClickListener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        nodeViews.forEach { (_, view) -> view.measure(unspecified, unspecified) }
        val sizes = nodeViews.associate { (node, view) -> node to (view.measuredWidth to view.measuredHeight) }
        val graph = adapter?.graph
        result = if (graph == null || layoutAlgorithm == null) null
        else layoutAlgorithm!!.run(graph) { sizes[it] ?: (0 to 0) }
        setMeasuredDimension(
            resolveSize((result?.width ?: 0) + 2 * padding, widthMeasureSpec),
            resolveSize((result?.height ?: 0) + 2 * padding, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val result = result ?: return
        val scale = scale(result)
        val left = (width - result.width * scale) / 2
        val top = (height - result.height * scale) / 2
        nodeViews.forEach { (node, view) ->
            val box = result.boxes[node] ?: return@forEach
            val x = (left + box.left * scale).toInt()
            val y = (top + box.top * scale).toInt()
            view.pivotX = 0f
            view.pivotY = 0f
            view.scaleX = scale
            view.scaleY = scale
            view.layout(x, y, x + view.measuredWidth, y + view.measuredHeight)
        }
    }

    private fun scale(result: BuchheimWalkerAlgorithm.Result): Float = minOf(
        1f,
        (width - 2f * padding) / maxOf(1, result.width),
        (height - 2f * padding) / maxOf(1, result.height)
    ).coerceAtLeast(0.05f)

    /** The drawn box of a node's view, scale included. */
    private fun boxOf(view: View) = Rect(
        view.left, view.top,
        view.left + (view.width * view.scaleX).toInt(), view.top + (view.height * view.scaleY).toInt()
    )

    override fun dispatchDraw(canvas: Canvas) {
        val graph = adapter?.graph
        val orientation = layoutAlgorithm?.configuration?.orientation
        if (graph != null && orientation != null) {
            val views = nodeViews.toMap()
            graph.edges.forEach { edge ->
                val from = boxOf(views[edge.source] ?: return@forEach)
                val to = boxOf(views[edge.destination] ?: return@forEach)
                canvas.drawPath(edgePath(from, to, orientation), linePaint)
            }
        }
        super.dispatchDraw(canvas)
    }

    /** An elbow from the parent's side facing the next level to the child's side facing back. */
    private fun edgePath(from: Rect, to: Rect, orientation: Int) = Path().apply {
        when (orientation) {
            1, 2 -> {
                val y1 = (if (orientation == 1) from.bottom else from.top).toFloat()
                val y2 = (if (orientation == 1) to.top else to.bottom).toFloat()
                moveTo(from.exactCenterX(), y1)
                lineTo(from.exactCenterX(), (y1 + y2) / 2)
                lineTo(to.exactCenterX(), (y1 + y2) / 2)
                lineTo(to.exactCenterX(), y2)
            }
            else -> {
                val x1 = (if (orientation == 3) from.right else from.left).toFloat()
                val x2 = (if (orientation == 3) to.left else to.right).toFloat()
                moveTo(x1, from.exactCenterY())
                lineTo((x1 + x2) / 2, from.exactCenterY())
                lineTo((x1 + x2) / 2, to.exactCenterY())
                lineTo(x2, to.exactCenterY())
            }
        }
    }
}
