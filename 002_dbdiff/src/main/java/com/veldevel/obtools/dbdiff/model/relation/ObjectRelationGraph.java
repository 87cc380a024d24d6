/*
 * Records references between database objects as a directed graph of strings, with each object
 * keyed by its toString and each edge running from the referenced object to the one that
 * references it. add builds the graph, while hasCycle, findCycle and cyclePathStr report reference
 * loops. visitDepthFirst turns the graph into a depth-first post-order list, which
 * sortByDepthFirst and groupByDepthFirst use to order ObjectDefine lists and to stamp sequence and
 * group ids. All queries read the one shared graph, so every edge must be added before ordering or
 * cycle checks are asked for.
 */
package com.veldevel.obtools.dbdiff.model.relation;

import com.google.common.graph.ElementOrder;
import com.google.common.graph.GraphBuilder;
import com.google.common.graph.Graphs;
import com.google.common.graph.MutableGraph;
import com.google.common.graph.Traverser;
import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.common.utils.CollectionUtils;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.DdlType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * ObjectRelationGraph
 */
public class ObjectRelationGraph {

    /**
     * Nodes are the string keys passed through add. Since add is the only way nodes enter, a node
     * exists only once it takes part in at least one edge.
     */
    private final MutableGraph<String> graph;

    public ObjectRelationGraph(int expectedNodeCount) {
        // Self-loops are allowed so an object that refers to itself is kept as a one-node cycle.
        // Insertion order makes every node iteration, and so each traversal start, follow the
        // order of the first add call that named the node.
        this.graph = GraphBuilder.directed().allowsSelfLoops(true)
                .expectedNodeCount(expectedNodeCount).nodeOrder(ElementOrder.insertion())
                .build();
    }

    /**
     * add object
     *
     * @param predecessorObj predecessor object(referenced object)
     * @param successorObj successor object(reference object)
     * @return is add success
     */
    public boolean add(Object predecessorObj, Object successorObj) {
        // putEdge adds missing nodes and returns false when this exact edge already exists, so
        // repeated calls leave the graph unchanged.
        return graph.putEdge(predecessorObj.toString(), successorObj.toString());
    }

    /**
     * check result whether exist cycle reference
     *
     * @return result
     * */
    public boolean hasCycle() {
        return Graphs.hasCycle(graph);
    }

    /**
     * print cycle reference path
     *
     * @return result
     * */
    public String cyclePathStr() {
        // Without a cycle, the exhaustive path search in findCycle is skipped and a fixed message
        // is returned.
        if (!hasCycle()) {
            return "No cycle reference were found";
        }
        List<LinkedList<String>> cycleList = findCycle();
        // A mutable counter is needed because the lambda can only capture effectively final
        // locals. Cycles are numbered from 1 in the order findCycle found them, giving lines such
        // as Cycle-1: A -> B -> A.
        final AtomicInteger index = new AtomicInteger(1);
        return cycleList.stream()
                .filter(e -> !e.isEmpty())
                .map(e -> "Cycle-" + index.getAndIncrement() + ": " + e.stream().collect(Collectors.joining(" -> ")))
                .collect(Collectors.joining("\n"));
    }

    /**
     * find cycle references
     *
     * @return result
     * */
    public List<LinkedList<String>> findCycle() {
        List<LinkedList<String>> allCycle = new ArrayList<>();
        final Set<String> nodes = graph.nodes();
        final Set<String> visited = new HashSet<>();
        final LinkedList<String> path = new LinkedList<>();
        // Runs a separate search from each node, sharing path and visited sets that the recursion
        // leaves empty on return. A cycle is recorded only by the search that starts at its
        // lexicographically smallest node, so with edges A->B, B->C and C->A only the start at A
        // records [A, B, C, A].
        for (String node: nodes) {
            findCycle(node, path, visited, allCycle);
        }
        return allCycle;
    }

    /**
     * find cycle references
     * */
    private void findCycle(String node, LinkedList<String> path,
            Set<String> visited, List<LinkedList<String>> cyclePaths) {
        // The node is appended before the visited check so that a closing node appears at both
        // ends of a recorded cycle.
        path.addLast(node);
        // visited holds only the nodes on the current path, since each is removed on backtrack, so
        // reaching one again means a loop. Only a loop back to the path's first node is kept; a
        // loop back to a middle node is recorded by the search that starts at that loop's smallest
        // node.
        if (visited.contains(node)) {
            // A self-loop on A yields the path [A, A].
            if (path.getFirst().equals(node) && isMinNodeInPath(path, node)) {
                // found a cycle path from the visited nodes
                cyclePaths.add(new LinkedList<>(path));
            }
            path.removeLast();
            return;
        }
        visited.add(node);
        for (String successorNode : graph.successors(node)) {
            findCycle( successorNode, path, visited, cyclePaths);
        }
        // Unmarking on the way back lets the node be entered again through a different route, so
        // every simple path from the start is explored. The work therefore grows with the number
        // of such paths, not just with the graph size.
        visited.remove(node);
        path.removeLast();
    }

    /**
     * path contains node, the node is min
     *
     * @param path current path
     * @param node target node
     * @return result
     * */
    private static boolean isMinNodeInPath(List<String> path, String node) {
        // Uses String natural order, which is case-sensitive; the node itself and any equal
        // entries do not fail the check.
        for (String temp: path) {
            if (node.compareTo(temp) > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * depth first search
     *
     * @return result
     * */
    public List<String> visitDepthFirst() {
        // Starts a depth-first post-order walk from each qualifying node in insertion order and
        // keeps each node at the place of its first emission. Post-order puts a node after
        // everything reachable from it, so with the single edge A->B the result is [B, A].
        Set<String> nodes = graph.nodes();
        final LinkedHashSet<String> sorted = new LinkedHashSet<>();
        final Traverser<String> traverser = Traverser.forGraph(graph);
        for (String node : nodes) {
            // A node with more incoming than outgoing edges is not used as a start, though it
            // still appears when another start reaches it; in the A->B example, B is skipped as a
            // start.
            if (graph.inDegree(node) > graph.outDegree(node) ) {
                continue;
            }
            // Traverser visits each node at most once per walk, so cycles do not repeat nodes.
            Iterator<String> iter = traverser.depthFirstPostOrder(node).iterator();
            while(iter.hasNext()) {
                sorted.add(iter.next());
            }
        }
        return Lists.newArrayList(sorted);
    }

    /**
     * sort by depth first
     *
     * @param objectDefines objects
     * @return result
     * */
    public List<ObjectDefine> sortByDepthFirst(List<ObjectDefine> objectDefines) {
        // Null or empty input is returned unchanged.
        if (CollectionUtils.isEmpty(objectDefines)) {
            return objectDefines;
        }
        // Ranks defines by the position of getCoordinate in the traversal list, so coordinates
        // must be written the same way as the node strings given to add.
        final List<String> sorted = visitDepthFirst();
        Collections.sort(objectDefines, new Comparator<ObjectDefine>() {
            @Override
            public int compare(ObjectDefine o1, ObjectDefine o2) {
                // indexOf scans the list on each comparison. A found position i becomes size - i
                // while a missing key stays -1, and the result sorts by that value descending.
                // With 3 defines, positions 0 and 2 map to 3 and 1, so position 0 comes first and
                // both come before missing keys.
                int idx1 = sorted.indexOf(o1.getCoordinate());
                int idx2 = sorted.indexOf(o2.getCoordinate());
                if (idx1 != -1) {
                    idx1 = objectDefines.size() - idx1;
                }
                if (idx2 != -1) {
                    idx2 = objectDefines.size() - idx2;
                }
                return idx2 - idx1;
            }
        });
        // Sorting is in place and stable, so defines with equal ranks keep their input order and
        // the caller's own list is returned.
        return objectDefines;
    }

    /**
     * depth first order
     *
     * @param objectDefines objects
     * @return result
     * */
    public List<ObjectDefine> groupByDepthFirst(List<ObjectDefine> objectDefines) {
        if (CollectionUtils.isEmpty(objectDefines)) {
            return objectDefines;
        }
        // Keys each define as [type]name, for example [X]T1 for type X and name T1; a define is
        // stamped only if its key matches a node string. putIfAbsent keeps only the first define
        // per key, so later duplicates are dropped from the result.
        Map<String, ObjectDefine> edgeMap = new LinkedHashMap<>(16);
        for (ObjectDefine objectDefine : objectDefines) {
            StringBuilder sb = new StringBuilder();
            sb.append("[")
                    .append(objectDefine.getObjectType())
                    .append("]")
                    .append(objectDefine.getObjectName());
            edgeMap.putIfAbsent(sb.toString(), objectDefine);
        }

        Set<String> nodes = graph.nodes();
        Traverser<String> traverser = Traverser.forGraph(graph);
        Map<String, String> groupMap = new HashMap<>(16);
        for (String node : nodes) {
            if (graph.inDegree(node) > graph.outDegree(node) ) {
                continue;
            }
            // Each start gets its own random group id and a sequence counter reset to zero.
            int sequenceId = 0;
            String groupId = UUID.randomUUID().toString();
            Iterator<String> iter = traverser.depthFirstPostOrder(node).iterator();
            while(iter.hasNext()) {
                String temp = iter.next();
                // After putIfAbsent the map always holds the node, so groupId switches to whatever
                // group the node first received. If start A walked [B, A] under g1 and a later
                // start C walks [B, C], B keeps g1 and C is also put in g1.
                groupMap.putIfAbsent(temp, groupId);
                if (groupMap.containsKey(temp)) {
                    groupId = groupMap.get(temp);
                }
                ObjectDefine objectDefine = edgeMap.get(temp);
                if (objectDefine != null) {
                    // CREATE defines count up 0, 1, 2 along the post-order, while all other DDL
                    // types count down 0, -1, -2. After the ascending sort, a walk [B, A] gives B
                    // before A for creates and A before B otherwise. A define reached by several
                    // walks keeps the values of the last one.
                    if (DdlType.CREATE.name().equals(objectDefine.getDdlType())) {
                        objectDefine.setSequenceId(sequenceId ++);
                    } else {
                        objectDefine.setSequenceId(sequenceId --);
                    }
                    objectDefine.setGroupId(groupId);
                }
            }
        }
        // Returned in sequence order (ties in input order); compareTo would put priority before the
        // sequence.
        List<ObjectDefine> result = Lists.newArrayList(edgeMap.values());
        // Group ids play no part in the sort, so defines from different walks interleave by
        // sequence number.
        result.sort(Comparator.comparingInt(ObjectDefine::getSequenceId));
        return result;
    }
}
