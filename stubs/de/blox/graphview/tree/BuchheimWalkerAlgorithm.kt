// Stand-in for de.blox.graphview.tree.BuchheimWalkerAlgorithm (GraphView library by blox, not
// served by the registry): places a tree (or forest) of node boxes with the Buchheim-Walker
// algorithm ("Improving Walker's Algorithm to Run in Linear Time", Buchheim, Juenger, Leipert
// 2002), then turns the result into the configured orientation. GraphView calls run().
package de.blox.graphview.tree

import android.graphics.Rect
import de.blox.graphview.Graph
import de.blox.graphview.Node

/**
 * Turns the graph into a tree of T records under a virtual root. Parentless nodes are visited
 * first, then any node left over, and a seen set keeps each node to one record even in a cycle.
 * firstWalk places each record along the sibling axis relative to its siblings, while apportion,
 * moveSubtree and executeShifts push overlapping subtrees apart. secondWalk then adds the
 * accumulated mods to give each record its absolute x. Levels are stacked by their longest node
 * plus levelSeparation, and orientations 2 and 4 mirror the level axis.
 */
class BuchheimWalkerAlgorithm(val configuration: BuchheimWalkerConfiguration) {

    /** Where each node's box goes, and the size of the whole drawing. */
    class Result(val boxes: Map<Node, Rect>, val width: Int, val height: Int)

    private class T(val node: Node?, val parent: T?, val number: Int, val depth: Int) {
        val children = mutableListOf<T>()
        var breadth = 0.0 // size along the sibling axis
        var length = 0 // size along the level axis
        var prelim = 0.0
        var mod = 0.0
        var change = 0.0
        var shift = 0.0
        var thread: T? = null
        var ancestor: T = this
        var x = 0.0
        val leftSibling: T? get() = if (parent == null || number == 0) null else parent.children[number - 1]
        val leftmostSibling: T? get() = if (parent == null || number == 0) null else parent.children[0]
    }

    private val vertical get() = configuration.orientation == 1 || configuration.orientation == 2

    /** size(node) gives the measured width and height of the node's view. */
    fun run(graph: Graph, size: (Node) -> Pair<Int, Int>): Result {
        // A virtual root above every node without a parent, so a forest is laid out as one tree.
        val root = T(null, null, 0, -1)
        val seen = HashSet<Node>()
        fun build(parent: T, node: Node) {
            if (!seen.add(node)) return
            val t = T(node, parent, parent.children.size, parent.depth + 1)
            parent.children.add(t)
            val (w, h) = size(node)
            t.breadth = (if (vertical) w else h).toDouble()
            t.length = if (vertical) h else w
            graph.successorsOf(node).forEach { build(t, it) }
        }
        graph.nodes.filter { !graph.hasPredecessor(it) }.forEach { build(root, it) }
        graph.nodes.forEach { build(root, it) } // nodes only reachable through a cycle
        firstWalk(root)
        secondWalk(root, -root.prelim)

        val all = mutableListOf<T>()
        fun collect(t: T) { if (t.node != null) all.add(t); t.children.forEach { collect(it) } }
        collect(root)
        if (all.isEmpty()) return Result(emptyMap(), 0, 0)

        // Each level is as deep as its longest node; levelSeparation lies between levels.
        val levelLength = IntArray(all.maxOf { it.depth } + 1)
        all.forEach { levelLength[it.depth] = maxOf(levelLength[it.depth], it.length) }
        val levelStart = IntArray(levelLength.size)
        for (d in 1 until levelLength.size) {
            levelStart[d] = levelStart[d - 1] + levelLength[d - 1] + configuration.levelSeparation
        }
        val totalLength = levelStart.last() + levelLength.last()
        val minEdge = all.minOf { it.x - it.breadth / 2 }
        val totalBreadth = (all.maxOf { it.x + it.breadth / 2 } - minEdge).toInt()

        val boxes = LinkedHashMap<Node, Rect>()
        all.forEach {
            val b = (it.x - it.breadth / 2 - minEdge).toInt()
            val l = when (configuration.orientation) {
                2, 4 -> totalLength - levelStart[it.depth] - it.length // mirrored
                else -> levelStart[it.depth]
            }
            val breadth = it.breadth.toInt()
            boxes[it.node!!] = if (vertical) Rect(b, l, b + breadth, l + it.length)
            else Rect(l, b, l + it.length, b + breadth)
        }
        return if (vertical) Result(boxes, totalBreadth, totalLength)
        else Result(boxes, totalLength, totalBreadth)
    }

    private fun distance(v: T, w: T): Double =
        (v.breadth + w.breadth) / 2 +
            if (v.parent === w.parent) configuration.siblingSeparation else configuration.subtreeSeparation

    private fun firstWalk(v: T) {
        val w = v.leftSibling
        if (v.children.isEmpty()) {
            v.prelim = if (w != null) w.prelim + distance(w, v) else 0.0
            return
        }
        var defaultAncestor = v.children.first()
        v.children.forEach {
            firstWalk(it)
            defaultAncestor = apportion(it, defaultAncestor)
        }
        executeShifts(v)
        val midpoint = (v.children.first().prelim + v.children.last().prelim) / 2
        if (w != null) {
            v.prelim = w.prelim + distance(w, v)
            v.mod = v.prelim - midpoint
        } else {
            v.prelim = midpoint
        }
    }

    private fun nextLeft(v: T): T? = v.children.firstOrNull() ?: v.thread

    private fun nextRight(v: T): T? = v.children.lastOrNull() ?: v.thread

    private fun apportion(v: T, defaultAncestor: T): T {
        val w = v.leftSibling ?: return defaultAncestor
        var ancestor = defaultAncestor
        var vip = v // inside right
        var vop = v // outside right
        var vim = w // inside left
        var vom = v.leftmostSibling!! // outside left
        var sip = vip.mod
        var sop = vop.mod
        var sim = vim.mod
        var som = vom.mod
        while (nextRight(vim) != null && nextLeft(vip) != null) {
            vim = nextRight(vim)!!
            vip = nextLeft(vip)!!
            vom = nextLeft(vom)!!
            vop = nextRight(vop)!!
            vop.ancestor = v
            val shift = (vim.prelim + sim) - (vip.prelim + sip) + distance(vim, vip)
            if (shift > 0) {
                val a = if (vim.ancestor.parent === v.parent) vim.ancestor else ancestor
                moveSubtree(a, v, shift)
                sip += shift
                sop += shift
            }
            sim += vim.mod
            sip += vip.mod
            som += vom.mod
            sop += vop.mod
        }
        if (nextRight(vim) != null && nextRight(vop) == null) {
            vop.thread = nextRight(vim)
            vop.mod += sim - sop
        }
        if (nextLeft(vip) != null && nextLeft(vom) == null) {
            vom.thread = nextLeft(vip)
            vom.mod += sip - som
            ancestor = v
        }
        return ancestor
    }

    private fun moveSubtree(wm: T, wp: T, shift: Double) {
        val subtrees = (wp.number - wm.number).toDouble()
        wp.change -= shift / subtrees
        wp.shift += shift
        wm.change += shift / subtrees
        wp.prelim += shift
        wp.mod += shift
    }

    private fun executeShifts(v: T) {
        var shift = 0.0
        var change = 0.0
        v.children.asReversed().forEach {
            it.prelim += shift
            it.mod += shift
            change += it.change
            shift += it.shift + change
        }
    }

    private fun secondWalk(v: T, m: Double) {
        v.x = v.prelim + m
        v.children.forEach { secondWalk(it, m + v.mod) }
    }
}
