/*
 * Models a PostgreSQL partitioned table and renders its DDL. The table holds its own partitioning
 * key plus a tree of PostgresPartitionItem nodes. buildGrammar yields the parent's PARTITION BY
 * clause. buildSubClasses walks the item tree depth-first and turns each node into a CREATE TABLE
 * ... PARTITION OF statement through buildPartitionItemGrammar. Child names take their schema and
 * quoting from this table's settings via getSchemaPartitionItemName, while parent names are quoted
 * by the item itself.
 */
package com.veldevel.obtools.dbdiff.model.pgsql;

import com.veldevel.obtools.common.utils.CollectionUtils;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractTablePartition;

import java.util.ArrayList;
import java.util.List;

/**
 * PostgreSQL中的分区有范围（RANGE）、列表（LIST）、和散列（HASH）分区。
 * - 范围分区基于索引列的连续范围（可以实现为实际范围、日期或序号）。
 * - 列表分区基于将列值映射到分区，该分区将显式地列出某个分区的值。
 * - 散列分区基于使用散列函数为表中的每一行分配一个分区。
 */
public class PostgresTablePartition extends AbstractTablePartition {
    /**
     * Top-level partition items; the getter returns this list itself, so callers fill it in place.
     */
    private final List<PostgresPartitionItem> tablePartitions = new ArrayList<>();
    private String partitionMethod;
    private Integer partKeyColumnNum;
    private String partAttrs;
    private String partitionExpression;
    private String partitionKey;

    public PostgresTablePartition(PostgresSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder(32);
        // The clause begins with a space so it can follow earlier text directly: a partitionKey of
        // RANGE (id) gives " PARTITION BY RANGE (id)".
        sb.append(" PARTITION BY ").append(this.getPartitionKey());
        return sb;
    }

    /**
     * Appends to the caller's list without clearing it, in pre-order: items p1 (children p1a, p1b)
     * and p2 give p1, p1a, p1b, p2. Each parent's statement therefore comes before its children's,
     * as PARTITION OF needs the parent to exist.
     */
    public void buildSubClasses(List<PostgresPartitionItem> partitionClasses, List<String> subPartitionClassGrammars) {
        for (PostgresPartitionItem partitionClass : partitionClasses) {
            subPartitionClassGrammars.add(buildPartitionItemGrammar(partitionClass).toString());
            List<PostgresPartitionItem> subPartitionClasses = partitionClass.getSubPartitions();
            if (CollectionUtils.isNotEmpty(subPartitionClasses)) {
                // Recursion follows the subPartitions list, whatever hasSubClass says.
                this.buildSubClasses(subPartitionClasses, subPartitionClassGrammars);
            }
        }
    }

    /**
     * Example: partition p1 of parent orders in schema public with bound FOR VALUES FROM (0) TO
     * (100) and no sub-level gives CREATE TABLE <name> PARTITION OF "public"."orders" FOR VALUES
     * FROM (0) TO (100);
     */
    public StringBuilder buildPartitionItemGrammar(PostgresPartitionItem postgresTablePartitionItem){
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append(getSchemaPartitionItemName(postgresTablePartitionItem.getPartitionName()));
        sb.append(" PARTITION OF ").append(postgresTablePartitionItem.getSchemaParentName());
        sb.append(" ").append(postgresTablePartitionItem.getPartitionBound());
        // 如果有子分区
        if(postgresTablePartitionItem.isHasSubClass()){
            // The hasSubClass flag, not the size of subPartitions, decides this clause, and the
            // key is the item's own rather than the table's.
            sb.append(" PARTITION BY ")
                    .append(postgresTablePartitionItem.getPartitionKey());
        }
        sb.append(";");
        return sb;
    }

    /**
     * Qualifies a child partition name with this table's schema, not the item's own schemaName.
     */
    public String getSchemaPartitionItemName(String partitionName){
        StringBuilder sb = new StringBuilder();
        // With withSchema off, only wrap(partitionName) is returned; with it on, the schema passes
        // through wrapAndCase with the "schemaCase" setting first.
        if (this.getGlobal().withSchema()) {
            sb.append(wrapAndCase(this.getSchemaName(), "schemaCase")).append(".");
        }
        sb.append(wrap(partitionName));
        return sb.toString();
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTablePartition that) {
        // Another dialect's partition raises UnmatchedObjectTypeException; a
        // PostgresTablePartition gets null, not a list.
        if (!(that instanceof PostgresTablePartition)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        return null;
    }

    public List<PostgresPartitionItem> getTablePartitions() {
        return tablePartitions;
    }

    public String getPartitionMethod() {
        return partitionMethod;
    }

    public void setPartitionMethod(String partitionMethod) {
        this.partitionMethod = partitionMethod;
    }

    public Integer getPartKeyColumnNum() {
        return partKeyColumnNum;
    }

    public void setPartKeyColumnNum(Integer partKeyColumnNum) {
        this.partKeyColumnNum = partKeyColumnNum;
    }

    public String getPartAttrs() {
        return partAttrs;
    }

    public void setPartAttrs(String partAttrs) {
        this.partAttrs = partAttrs;
    }

    public String getPartitionExpression() {
        return partitionExpression;
    }

    public void setPartitionExpression(String partitionExpression) {
        this.partitionExpression = partitionExpression;
    }

    public String getPartitionKey() {
        return partitionKey;
    }

    public void setPartitionKey(String partitionKey) {
        this.partitionKey = partitionKey;
    }

    /**
     * One node of the partition tree; a node that is itself partitioned carries its children in
     * subPartitions and its own key and method.
     */
    public static class PostgresPartitionItem {
        private final List<PostgresPartitionItem> subPartitions = new ArrayList<>();
        private String partitionName;
        private String parentName;
        private String schemaName;
        // RANGE:  FOR VALUES FROM (...) TO (...)
        // LIST:   FOR VALUES IN (...)
        private String partitionBound;
        private boolean hasSubClass;

        private String partitionMethod;
        private String partattrs;
        private String partitionKey;

        /**
         * Always schema-qualified and wrapped in literal double quotes, independent of the global
         * withSchema setting: schema public and parent orders give "public"."orders".
         */
        public String getSchemaParentName(){
            StringBuilder sb = new StringBuilder();
            sb.append("\"").append(getSchemaName()).append("\"").append(".")
                    .append("\"").append(getParentName()).append("\"");
            return sb.toString();
        }

        /**
         * Returns the live list, so sub-partitions are added through this getter.
         */
        public List<PostgresPartitionItem> getSubPartitions(){
            return subPartitions;
        }

        public String getPartitionName() {
            return partitionName;
        }

        public void setPartitionName(String partitionName) {
            this.partitionName = partitionName;
        }

        public String getParentName() {
            return parentName;
        }

        public void setParentName(String parentName) {
            this.parentName = parentName;
        }

        public String getSchemaName() {
            return schemaName;
        }

        public void setSchemaName(String schemaName) {
            this.schemaName = schemaName;
        }

        public String getPartitionBound() {
            return partitionBound;
        }

        public void setPartitionBound(String partitionBound) {
            this.partitionBound = partitionBound;
        }

        public boolean isHasSubClass() {
            return hasSubClass;
        }

        public void setHasSubClass(boolean hasSubClass) {
            this.hasSubClass = hasSubClass;
        }

        public String getPartitionMethod() {
            return partitionMethod;
        }

        public void setPartitionMethod(String partitionMethod) {
            this.partitionMethod = partitionMethod;
        }

        public String getPartattrs() {
            return partattrs;
        }

        public void setPartattrs(String partattrs) {
            this.partattrs = partattrs;
        }

        public String getPartitionKey() {
            return partitionKey;
        }

        public void setPartitionKey(String partitionKey) {
            this.partitionKey = partitionKey;
        }
    }
}
