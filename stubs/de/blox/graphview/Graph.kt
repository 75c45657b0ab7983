// Stand-in for de.blox.graphview (GraphView library by blox, not served by the registry): the
// graph the visualization is built on. Nodes keep the order they were added in; addEdge adds
// either end that is not in the graph yet. Nodes are compared by identity.
package de.blox.graphview

class Node(val data: Any)

class Edge(val source: Node, val destination: Node)

class Graph {
    val nodes = mutableListOf<Node>()
    val edges = mutableListOf<Edge>()

    val nodeCount: Int get() = nodes.size

    fun addNode(node: Node) {
        if (nodes.none { it === node }) nodes.add(node)
    }

    fun addEdge(source: Node, destination: Node) {
        addNode(source)
        addNode(destination)
        edges.add(Edge(source, destination))
    }

    fun getNodeAtPosition(position: Int): Node = nodes[position]

    fun hasNodes(): Boolean = nodes.isNotEmpty()

    fun successorsOf(node: Node): List<Node> = edges.filter { it.source === node }.map { it.destination }

    fun hasPredecessor(node: Node): Boolean = edges.any { it.destination === node }
}
