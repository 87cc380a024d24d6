/*
 * Turns dependency records into graphs. allCycleList loads predecessor-successor pairs into an
 * ObjectRelationGraph and returns the cycles it finds. groupSortDependencies builds a Guava
 * directed graph with one Node per object type and name, gives each Node a group id and a
 * depth-first post-order sequence number, and returns the Nodes sorted by group and then by
 * sequence. The grouping pass mutates the Nodes in place, and Node.compareTo needs both fields
 * set.
 */
package com.veldevel.obtools.dbdiff.utils;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.google.common.graph.ElementOrder;
import com.google.common.graph.GraphBuilder;
import com.google.common.graph.MutableGraph;
import com.google.common.graph.Traverser;
import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.common.utils.CollectionUtils;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.model.AbstractDependency;
import com.veldevel.obtools.dbdiff.model.relation.ObjectRelationGraph;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public class GraphUtil {

    public static List<LinkedList<String>> allCycleList(Collection<AbstractDependency> deps) {
        ObjectRelationGraph graph = new ObjectRelationGraph(deps.size());
        for (AbstractDependency dep : deps) {
            graph.add(dep.buildPredecessor(), dep.buildSuccessor());
        }
        return graph.findCycle();
    }


    public static List<Node> groupSortDependencies(Collection<AbstractDependency> deps) {
        if (CollectionUtils.isEmpty(deps)) {
            return Lists.newArrayList();
        }
        MutableGraph<Node> graph = loadGraphByDependencies(deps);
        // Collectors.toMap throws IllegalStateException if two Nodes share the same node string.
        Map<String, Node> resNodeMap = graph.nodes().stream().collect(Collectors.toMap(Node::getNode, n -> n));

        Set<Node> nodes = graph.nodes();

        // 获取所有的节点依赖
        Traverser<Node> traverser = Traverser.forGraph(graph);

        Map<String, Set<String>> grp = new HashMap<>(16);
        int sequenceId = 0;

        for (Node node : nodes) {
            // 入度大于出度的节点不作为遍历起点
            if (graph.inDegree(node) > graph.outDegree(node)) {
                continue;
            }
            // Each start node opens a new random group. If the walk reaches a node that already
            // has a group, that group is used for every node in the walk.
            String groupId = UUID.randomUUID().toString();
            // Post-order yields the deepest reachable nodes first, so the first already-grouped
            // node met on this walk decides the group.
            for (Node visited : traverser.depthFirstPostOrder(node)) {
                if (StringUtils.isNotBlank(visited.groupId)) {
                    groupId = visited.getGroupId();
                    break;
                }
            }
            // Every node reached gets the chosen group, even one grouped earlier under another id.
            // Example: edges A to B and C to B, with nodes in order A, B, C. A starts group G1 and
            // numbers B=0, A=1. B is skipped (in 2, out 0). C finds B in G1, so B keeps 0 and C
            // gets 2, giving B, A, C.
            Iterator<Node> iter = traverser.depthFirstPostOrder(node).iterator();
            while (iter.hasNext()) {
                Node temp = iter.next();
                // The sequence continues across start nodes, and a revisited node keeps the
                // number from its first walk.
                if (temp.getSequenceId() == null) {
                    temp.setSequenceId(sequenceId++);
                }
                temp.setGroupId(groupId);
            }
        }

        List<Node> result = Lists.newArrayList(resNodeMap.values());
        // Group ids are random UUIDs, so the order between groups can change from run to run;
        // within a group, post-order numbering puts referenced objects before the objects that
        // depend on them.
        Collections.sort(result);
        return result;
    }

    /**
     * 根据（依赖关系）加载依赖图
     *
     * @param deps
     * @return
     */
    private static MutableGraph<Node> loadGraphByDependencies(Collection<AbstractDependency> deps) {
        // Self-loops are allowed so that a dependency of an object on itself adds an edge; a graph
        // built without them would reject such an edge.
        MutableGraph<Node> graph = GraphBuilder.directed(). // 有向图
            allowsSelfLoops(true). // 允许自环
            expectedNodeCount(deps.size()). // 预期节点数
            nodeOrder(ElementOrder.insertion()). // 节点插入顺序
            build(); // 构建


        Table<String, String, Node> table = HashBasedTable.create(); // row = objectType, column = objectName
        deps.forEach(dep -> {
            // A Node is created the first time its type and name appear, so its node string comes
            // from the first dependency that mentions it.
            if (!table.contains(dep.getObjType(), dep.getObjName())) {
                table.put(dep.getObjType(), dep.getObjName(),
                    new Node(dep.buildPredecessor().toString(), dep.getObjType(), dep.getObjName()));
            }
            if (!table.contains(dep.getRefObjType(), dep.getRefObjName())) {
                table.put(dep.getRefObjType(), dep.getRefObjName(),
                    new Node(dep.buildSuccessor().toString(), dep.getRefObjType(), dep.getRefObjName()));
            }

        });

        for (AbstractDependency dep : deps) {
            Node predecessor = table.get(dep.getObjType(), dep.getObjName());
            Node successor = table.get(dep.getRefObjType(), dep.getRefObjName());
            // putEdge adds missing nodes itself, and a repeated dependency yields no second edge
            // because the graph holds at most one edge per ordered pair.
            graph.putEdge(predecessor, successor);
        }
        return graph;
    }

    /**
     * groupId and sequenceId stay null until groupSortDependencies sets them, and compareTo
     * dereferences both, so comparing unassigned Nodes throws NullPointerException.
     */
    public static class Node implements Comparable<Node> {

        private String node;

        private String objType;

        private String objName;

        private String groupId;

        private Integer sequenceId;


        public Node() {
        }

        public Node(String node, String objType, String objName) {
            this.node = node;
            this.objType = objType;
            this.objName = objName;
        }


        @Override
        public int compareTo(Node other) {
            int res;
            if ((res = this.groupId.compareTo(other.groupId)) != 0) {
                return res;
            }

            return this.sequenceId.compareTo(other.sequenceId);
        }

        public String getNode() {
            return node;
        }

        public void setNode(String node) {
            this.node = node;
        }

        public String getObjType() {
            return objType;
        }

        public void setObjType(String objType) {
            this.objType = objType;
        }

        public String getObjName() {
            return objName;
        }

        public void setObjName(String objName) {
            this.objName = objName;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public Integer getSequenceId() {
            return sequenceId;
        }

        public void setSequenceId(Integer sequenceId) {
            this.sequenceId = sequenceId;
        }
    }
}
