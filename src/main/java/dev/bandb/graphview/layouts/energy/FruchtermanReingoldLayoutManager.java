/*
 * Arranges a graph's nodes into side-by-side groups and returns the width and height they cover.
 * J0 stores a side length in q and r, moves the nodes so the smallest coordinates are zero, and
 * splits them into connected groups with K0. It then collects the single-node groups into the
 * first of them, places the groups left to right 100 units apart with matching tops, and adds
 * shiftX and shiftY. The nested a_2 holds one group's nodes with a RectF box that a() widens and
 * b() moves along with them.
 */
package dev.bandb.graphview.layouts.energy;

import android.graphics.RectF;

import bf.j1_2;

import dev.bandb.graphview.layouts.GraphLayoutManager;

import fe.l_2;
import fe.q_2;
import fe.y_2;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

import we.e;

import zd.b_2;

public final class FruchtermanReingoldLayoutManager extends GraphLayoutManager {

    /**
     * J0 sets q and r to the same side length.
     */
    public int q;
    public int r;

    @Override
    public final be.a_2 J0(b_2 graph, float shiftX, float shiftY) {
        ArrayList nodes = graph.c;
        ArrayList sizes = new ArrayList(l_2.n1(nodes));
        Iterator it = nodes.iterator();
        while (it.hasNext()) {
            be.a_2 nodeSize = ((zd.c_2) it.next()).b;
            // Each node contributes the larger of its two node.b values, which is its biggest
            // dimension.
            sizes.add(Integer.valueOf(Math.max(nodeSize.b, nodeSize.a)));
        }
        Integer maxSize = (Integer) q_2.C1(sizes);
        // A null result counts as zero; for example, 3 entries in graph.a and a largest node of
        // 120 by 80 give a side of 360.
        int side = graph.a.size() * (maxSize != null ? maxSize.intValue() : 0);
        this.q = side;
        this.r = side;
        ArrayList edges = graph.d;
        float sideF = side;
        Math.sqrt(sideF / 2.0F * sideF / 2.0F);
        Math.sqrt((float) (this.q * this.r) / nodes.size());
        Iterator it2 = nodes.iterator();
        while (it2.hasNext()) {
            it2.next();
            throw null;
        }
        e iterations = j1_2.r0(0, 0).iterator();
        while (iterations.A) {
            iterations.nextInt();
            Iterator it3 = nodes.iterator();
            while (it3.hasNext()) {
                zd.c_2 node = (zd.c_2) it3.next();
                Iterator it4 = nodes.iterator();
                while (it4.hasNext()) {
                    zd.c_2 other = (zd.c_2) it4.next();
                    if (!Intrinsics.areEqual(other, node)) {
                        be.b_2 delta = node.a.a(other.a);
                        float dx = delta.a;
                        float dy = delta.b;
                        Math.max(0.0001, (float) Math.sqrt(dy * dy + dx * dx));
                        y_2.w0(node, null);
                        throw null;
                    }
                }
            }
            Iterator it5 = edges.iterator();
            while (it5.hasNext()) {
                zd.a_2 edge = (zd.a_2) it5.next();
                zd.c_2 source = edge.a;
                be.b_2 delta = source.a.a(edge.b.a);
                float dx = delta.a;
                float dy = delta.b;
                Math.max(0.0001, (float) Math.sqrt(dy * dy + dx * dx));
                y_2.w0(source, null);
                throw null;
            }
            Iterator it6 = nodes.iterator();
            while (it6.hasNext()) {
                y_2.w0((zd.c_2) it6.next(), null);
                throw null;
            }
            Math.max(this.r, this.q);
        }
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        Iterator it7 = nodes.iterator();
        while (it7.hasNext()) {
            zd.c_2 node = (zd.c_2) it7.next();
            minX = Math.min(minX, node.a.a);
            minY = Math.min(minY, node.a.b);
        }
        // visited is shared by this loop and every K0 call, so a node already in a group is never
        // grouped again.
        ArrayList visited = new ArrayList();
        ArrayList groups = new ArrayList();
        Iterator it8 = nodes.iterator();
        while (it8.hasNext()) {
            zd.c_2 node = (zd.c_2) it8.next();
            be.b_2 position = node.a;
            // Subtracting the minimums makes the smallest x and y exactly zero; nodes at (-30, 10)
            // and (40, -5) become (0, 15) and (70, 0).
            float x = position.a - minX;
            float y = position.b - minY;
            be.b_2 target = node.a;
            target.a = x;
            target.b = y;
        }
        Iterator it9 = nodes.iterator();
        while (it9.hasNext()) {
            zd.c_2 node = (zd.c_2) it9.next();
            if (!visited.contains(node)) {
                visited.add(node);
                a_2 group = null;
                Iterator it10 = groups.iterator();
                while (it10.hasNext()) {
                    a_2 candidate = (a_2) it10.next();
                    if (candidate.a.contains(node)) {
                        group = candidate;
                        break;
                    }
                }
                // The new group is seeded with the node, so its box starts at that node before K0
                // adds the nodes connected to it.
                if (group == null) {
                    group = new a_2();
                    group.a(node);
                    groups.add(group);
                }
                K0(graph, group, node, visited);
            }
        }
        // Single-node groups are lined up next to the first one and merged into it.
        Iterator it11 = groups.iterator();
        a_2 singleGroup = null;
        while (it11.hasNext()) {
            a_2 group = (a_2) it11.next();
            if (group.a.size() == 1) {
                if (singleGroup == null) {
                    singleGroup = group;
                } else {
                    // Each node goes 100 units past the merged box's current right edge, at its
                    // top, and then widens the box; with right edge 60, a 40-wide node lands at x
                    // 160 and the next at 300.
                    for (zd.c_2 node : group.a) {
                        RectF singleBounds = singleGroup.b;
                        float x = singleBounds.right + 100;
                        float top = singleBounds.top;
                        be.b_2 position = node.a;
                        position.a = x;
                        position.b = top;
                        singleGroup.a(node);
                    }
                    // Removing through the iterator lets the list shrink mid-loop without a
                    // ConcurrentModificationException, and the first single-node group keeps its
                    // place.
                    it11.remove();
                }
            }
        }
        // Each group is placed to the right of the previous one, top-aligned.
        a_2 previous = (a_2) groups.get(0);
        RectF rectF = previous.b;
        previous.b(-rectF.left, -rectF.top);
        int size = groups.size();
        for (int i = 1; i < size; i++) {
            a_2 current = (a_2) groups.get(i);
            RectF currentBounds = current.b;
            float left = currentBounds.left;
            RectF previousBounds = previous.b;
            // The offset puts current's left edge 100 past previous's right edge and its top on
            // previous's top; with previous right 300 and top 0, a box at left 20, top 50 moves by
            // (380, -50).
            current.b(-(left - previousBounds.right - 100), -(currentBounds.top - previousBounds.top));
            previous = current;
        }
        Iterator it13 = nodes.iterator();
        while (it13.hasNext()) {
            zd.c_2 node = (zd.c_2) it13.next();
            be.b_2 position = node.a;
            float x = position.a + shiftX;
            float y = position.b + shiftY;
            be.b_2 target = node.a;
            target.a = x;
            target.b = y;
        }
        Iterator it14 = nodes.iterator();
        int minLeft = Integer.MAX_VALUE;
        int maxRight = Integer.MIN_VALUE;
        int maxBottom = Integer.MIN_VALUE;
        int minTop = Integer.MAX_VALUE;
        while (it14.hasNext()) {
            zd.c_2 node = (zd.c_2) it14.next();
            minLeft = (int) Math.min(minLeft, node.a.a);
            be.b_2 position = node.a;
            minTop = (int) Math.min(minTop, position.b);
            be.a_2 nodeSize = node.b;
            maxRight = (int) Math.max(maxRight, position.a + nodeSize.a);
            maxBottom = (int) Math.max(maxBottom, position.b + nodeSize.b);
        }
        // The result is an extent, not a position: nodes spanning x 10 to 210 and y 10 to 50 give
        // 200 by 40, whatever the shift was.
        return new be.a_2(maxRight - minLeft, maxBottom - minTop);
    }

    // Adds every node reachable from the given node to the group.
    public static void K0(b_2 graph, a_2 group, zd.c_2 node, ArrayList visited) {
        // Marking a node before recursing means a cycle, or a node reached two ways, is added once
        // and the recursion ends.
        Iterator it = graph.f(node).iterator();
        while (it.hasNext()) {
            zd.c_2 successor = (zd.c_2) it.next();
            if (!visited.contains(successor)) {
                visited.add(successor);
                group.a(successor);
                K0(graph, group, successor, visited);
            }
        }
        // Nodes from graph.e are gathered the same way as those from graph.f, so the group takes
        // in every node reachable through either.
        Iterator it2 = graph.e(node).iterator();
        while (it2.hasNext()) {
            zd.c_2 predecessor = (zd.c_2) it2.next();
            if (!visited.contains(predecessor)) {
                visited.add(predecessor);
                group.a(predecessor);
                K0(graph, group, predecessor, visited);
            }
        }
    }

    protected FruchtermanReingoldLayoutManager() {
        super(null);
    }

    public static final class a_2 {
        public final ArrayList<zd.c_2> a = new ArrayList<>();
        public final RectF b = new RectF();

        public final void a(zd.c_2 node) {
            a.add(node);
            // A new RectF is all zeros, so the first node must set the box outright; otherwise a
            // 20 by 20 node at (10, 10) would get a box from (0, 0) instead of from (10, 10).
            if (a.size() == 1) {
                b.left = node.a.a;
                b.top = node.a.b;
                b.right = node.a.a + node.b.a;
                b.bottom = node.a.b + node.b.b;
                return;
            }
            b.left = Math.min(b.left, node.a.a);
            b.top = Math.min(b.top, node.a.b);
            b.right = Math.max(b.right, node.a.a + node.b.a);
            b.bottom = Math.max(b.bottom, node.a.b + node.b.b);
        }

        public final void b(float dx, float dy) {
            for (zd.c_2 node : a) {
                be.b_2 position = node.a;
                node.a(new be.b_2(position.a + dx, position.b + dy));
            }
            // Offsetting the box by the same amount keeps it matching the moved nodes without a
            // recount.
            b.offset(dx, dy);
        }
    }
}
