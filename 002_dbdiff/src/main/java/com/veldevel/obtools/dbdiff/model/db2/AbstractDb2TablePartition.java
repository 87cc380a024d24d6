/*
 * Extends the shared table-partition model with a DB2 partition type and an insertion-ordered set
 * of partition items. It also defines two value classes: one describes a single partition with its
 * low and high bounds and hash space, and the other describes a partition key column. Each value
 * class bases equality on a narrow key, so set membership and comparison ignore the remaining
 * attributes. The item set is final and is handed out directly, so callers fill it through the
 * returned reference.
 */
package com.veldevel.obtools.dbdiff.model.db2;

import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractTablePartition;

import java.math.BigDecimal;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * @description: DB2表分区
 */
public abstract class AbstractDb2TablePartition extends AbstractTablePartition {
    public AbstractDb2TablePartition(AbstractSchema schema) {
        super(schema);
    }

    private String partitionType;
    /**
     * LinkedHashSet keeps items in the order they were added. It drops any item whose name and
     * number match one already present, even if that item's bounds differ.
     */
    private final Set<Db2TablePartitionItem> partitionItems = new LinkedHashSet<>();

    public String getPartitionType() {
        return partitionType;
    }

    public void setPartitionType(String partitionType) {
        this.partitionType = partitionType;
    }


    /**
     * Returns the live set, not a copy, so adding to it or clearing it changes this partition's
     * state.
     */
    public Set<Db2TablePartitionItem> getPartitionItems() {
        return partitionItems;
    }

    /**
     * Only partitionName and partitionNumber take part in equality and hashing; the bound and
     * hash-space fields are carried as data only. Changing the name or number after the item is in
     * a hash set breaks lookup of that item.
     */
    public static class Db2TablePartitionItem {
        private String partitionName;
        private Integer partitionNumber;
        /**
         * The bounds and their inclusive flags are all kept as strings, exactly as they were set.
         */
        private String lowInclusive;
        private String lowValue;
        private String highInclusive;
        private String highValue;
        private BigDecimal hashSpace;

        public String getPartitionName() {
            return partitionName;
        }

        public void setPartitionName(String partitionName) {
            this.partitionName = partitionName;
        }

        public Integer getPartitionNumber() {
            return partitionNumber;
        }

        public void setPartitionNumber(Integer partitionNumber) {
            this.partitionNumber = partitionNumber;
        }

        public String getLowInclusive() {
            return lowInclusive;
        }

        public void setLowInclusive(String lowInclusive) {
            this.lowInclusive = lowInclusive;
        }

        public String getLowValue() {
            return lowValue;
        }

        public void setLowValue(String lowValue) {
            this.lowValue = lowValue;
        }

        public String getHighInclusive() {
            return highInclusive;
        }

        public void setHighInclusive(String highInclusive) {
            this.highInclusive = highInclusive;
        }

        public String getHighValue() {
            return highValue;
        }

        public void setHighValue(String highValue) {
            this.highValue = highValue;
        }

        public BigDecimal getHashSpace() {
            return hashSpace;
        }

        public void setHashSpace(BigDecimal hashSpace) {
            this.hashSpace = hashSpace;
        }

        @Override
        public int hashCode() {
            // Must stay consistent with equals: both use exactly partitionName and
            // partitionNumber, so two items with both fields null are equal.
            return Objects.hash(partitionName, partitionNumber);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Comparing getClass rather than using instanceof means a subclass instance never
            // equals a base instance.
            if (getClass() != obj.getClass())
                return false;

            Db2TablePartitionItem other = (Db2TablePartitionItem) obj;

            // On these non-array fields, deepEquals behaves like Objects.equals and treats two
            // nulls as equal.
            return Objects.deepEquals(other.partitionName, this.partitionName) &&
                    Objects.deepEquals(other.partitionNumber, this.partitionNumber);
        }
    }

    /**
     * Identified by partitionExpression plus partitionKeySeq. Name, data type, nulls-first flag
     * and ordering are ignored by equals and hashCode.
     */
    public static class Db2TablePartitionColumn {
        private String name;
        private String dataType;
        private int partitionKeySeq;
        private String partitionExpression;
        private String nullsFirst;
        private String partitionKeyOrdering;

        /**
         * Leaves name, dataType and partitionKeyOrdering null until their setters are called.
         */
        public Db2TablePartitionColumn(int partitionKeySeq, String partitionExpression, String nullsFirst) {
            this.partitionKeySeq = partitionKeySeq;
            this.partitionExpression = partitionExpression;
            this.nullsFirst = nullsFirst;
        }

        public Db2TablePartitionColumn() {
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDataType() {
            return dataType;
        }

        public void setDataType(String dataType) {
            this.dataType = dataType;
        }

        public int getPartitionKeySeq() {
            return partitionKeySeq;
        }

        public void setPartitionKeySeq(int partitionKeySeq) {
            this.partitionKeySeq = partitionKeySeq;
        }

        public String getPartitionExpression() {
            return partitionExpression;
        }

        public void setPartitionExpression(String partitionExpression) {
            this.partitionExpression = partitionExpression;
        }

        public String getNullsFirst() {
            return nullsFirst;
        }

        public void setNullsFirst(String nullsFirst) {
            this.nullsFirst = nullsFirst;
        }

        public String getPartitionKeyOrdering() {
            return partitionKeyOrdering;
        }

        public void setPartitionKeyOrdering(String partitionKeyOrdering) {
            this.partitionKeyOrdering = partitionKeyOrdering;
        }

        @Override
        public int hashCode() {
            // partitionKeySeq is autoboxed here, and an unset sequence hashes as 0.
            return Objects.hash(partitionExpression, partitionKeySeq);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;

            Db2TablePartitionColumn other = (Db2TablePartitionColumn) obj;

            return Objects.deepEquals(other.partitionExpression, this.partitionExpression) &&
                    Objects.deepEquals(other.partitionKeySeq, this.partitionKeySeq);
        }
    }
}
