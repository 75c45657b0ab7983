// Stand-in for de.blox.graphview.GraphAdapter (GraphView library by blox, not served by the
// registry): makes and binds one view per node; GraphView asks it for position 0 until getCount().
package de.blox.graphview

import android.view.ViewGroup

abstract class GraphAdapter<VH : GraphView.ViewHolder>(val graph: Graph) {

    open fun getCount(): Int = graph.nodeCount

    open fun getItem(position: Int): Any = graph.getNodeAtPosition(position)

    open fun isEmpty(): Boolean = !graph.hasNodes()

    abstract fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH

    /** data is getItem(position), the Node at that position. */
    abstract fun onBindViewHolder(viewHolder: VH, data: Any, position: Int)
}
