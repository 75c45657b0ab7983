// Stand-in for de.blox.graphview.tree.BuchheimWalkerConfiguration (GraphView library by blox, not
// served by the registry). Separations are in pixels. Orientation: 1 top to bottom, 2 bottom to
// top, 3 left to right, 4 right to left.
package de.blox.graphview.tree

class BuchheimWalkerConfiguration(
    val siblingSeparation: Int,
    val levelSeparation: Int,
    val subtreeSeparation: Int,
    val orientation: Int
) {
    class Builder {
        private var siblingSeparation = 100
        private var levelSeparation = 100
        private var subtreeSeparation = 100
        private var orientation = 1

        fun setSiblingSeparation(value: Int) = apply { siblingSeparation = value }
        fun setLevelSeparation(value: Int) = apply { levelSeparation = value }
        fun setSubtreeSeparation(value: Int) = apply { subtreeSeparation = value }
        fun setOrientation(value: Int) = apply { orientation = value }

        fun build() = BuchheimWalkerConfiguration(
            siblingSeparation, levelSeparation, subtreeSeparation, orientation
        )
    }
}
