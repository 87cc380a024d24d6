package com.veldevel.obtools.dbdiff.model.db2.zos;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractTablePartition;
import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2TablePartition;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Table-level partitioning clause for a DB2 for z/OS table. Partition columns are kept in a
 * LinkedHashSet, which preserves insertion order and drops any column equal to one already added.
 */
public class Db2ZosTablePartition extends AbstractDb2TablePartition {

    /**
     * Identifies the TYPE column of the SYSTABLEPART catalog table.
     * A type of table-based partitioning
     * Blank The table uses index-based partitioning
     * G The table uses table-aligned partitioning
     * R The table uses table-controlled partitioning
     */
    private String type;
    /**
     * Identifies the DSSIZE column of the SYSTABLEPART catalog table.
     * The maximum size of each physical partition for a partitioned table space or range-partitioned table, expressed
     * in gigabytes.
     */
    private Integer dsSize;

    /**
     * partition expression
     */
    private final Collection<Db2TablePartitionColumn> partitionColumns = new LinkedHashSet<>();

    public Db2ZosTablePartition(Db2ZosSchema schema) {
        super(schema);
    }

    /**
     * Branches on getPartitionType(), not on the type field. G gives PARTITION BY SIZE with
     * DSSIZE, e.g. 4 renders PARTITION BY SIZE EVERY 4G. R gives a RANGE key list followed by one
     * PARTITION ... ENDING AT entry per item. Any other type returns an empty builder, so the
     * table gets no clause.
     */
    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        sb.append("\n").append("PARTITION BY");
        String partitionType = this.getPartitionType();
        if ("G".equals(partitionType)) {
            return this.getDsSize() == null || this.getDsSize() <= 0 ? sb.append(" SIZE") : sb.append(" SIZE EVERY ").append(this.getDsSize()).append("G");
        } else if ("R".equals(partitionType)) {
            sb.append(" RANGE (");
            Iterator<Db2TablePartitionColumn> iter = this.getPartitionColumns().iterator();
            while (iter.hasNext()) {
                Db2TablePartitionColumn col = iter.next();
                sb.append(wrap(col.getPartitionExpression()));
                // Every key column is written NULLS LAST. ASC or DESC is added only when the
                // ordering is exactly that string; otherwise no direction is emitted.
                sb.append(" NULLS LAST");

                String partKeyOrdering = col.getPartitionKeyOrdering();
                if ("ASC".equals(partKeyOrdering)) {
                    sb.append(" ASC");
                } else if ("DESC".equals(partKeyOrdering)) {
                    sb.append(" DESC");
                }
                // A comma is written only while another key column follows, so a single column
                // gives RANGE (col NULLS LAST ASC) with no trailing comma.
                if (iter.hasNext()) {
                    sb.append(",");
                }
            }
            sb.append(")");

            sb.append("\n").append("(");
            Iterator<Db2TablePartitionItem> iter1 = this.getPartitionItems().iterator();
            while (iter1.hasNext()) {
                Db2TablePartitionItem item = iter1.next();
                sb.append("\n\t");
                sb.append("PARTITION ").append(wrap(item.getPartitionName()));
                sb.append(" ENDING AT").append(enclose(item.getHighValue()));

                BigDecimal hashSpace = item.getHashSpace();
                // HASH SPACE is written only for items that carry a value, and is placed after
                // that item's ENDING AT bound.
                if (hashSpace != null) {
                    sb.append(" HASH SPACE ").append(hashSpace);
                }

                if (iter1.hasNext()) {
                    sb.append(",");
                }
            }
            return sb.append("\n").append(")");
        }
        return new StringBuilder();
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTablePartition other) {
        if (!(other instanceof Db2ZosTablePartition)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        return null;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getDsSize() {
        return dsSize;
    }

    public void setDsSize(Integer dsSize) {
        this.dsSize = dsSize;
    }

    public Collection<AbstractDb2TablePartition.Db2TablePartitionColumn> getPartitionColumns() {
        return partitionColumns;
    }
}
