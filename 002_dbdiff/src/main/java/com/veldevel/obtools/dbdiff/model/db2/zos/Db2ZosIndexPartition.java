/*
 * Models one DB2 for z/OS index partitioning scheme as an ordered collection of per-partition
 * items, and renders them as a PARTITION BY RANGE clause. Callers fill the collection through
 * getPartitionItems, then call buildGrammar, which walks the items in insertion order and writes
 * one line per partition. compareTo only checks that the other partition is of this same DB2 z/OS
 * type. The nested item class is a plain field holder whose generated equality decides which items
 * count as duplicates.
 */
package com.veldevel.obtools.dbdiff.model.db2.zos;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractIndexPartition;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

public class Db2ZosIndexPartition extends AbstractIndexPartition {

    /**
     * LinkedHashSet keeps insertion order, which becomes the partition order in the generated
     * clause. Because items use generated value equality over all fields, adding an item equal to
     * one already present has no effect. The getter returns this live set, so callers add to it
     * directly.
     */
    private final transient Collection<Db2ZosIndexPartitionItem> partitionItems = new LinkedHashSet<>();

    public Db2ZosIndexPartition(Db2ZosSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        // Example: two items with partitions 1 and 2, limit keys A and B, and nothing else set
        // give " PARTITION BY RANGE (\n\tPARTITION 1 ENDING AT ('A') GBPCACHE
        // CHANGED,\n\tPARTITION 2 ENDING AT ('B') GBPCACHE CHANGED\n)". An empty set still yields
        // the wrapper with an empty body.
        StringBuilder sb = new StringBuilder();
        sb.append(" PARTITION BY RANGE (").append("\n");
        Iterator<Db2ZosIndexPartitionItem> iter = getPartitionItems().iterator();
        while (iter.hasNext()) {
            Db2ZosIndexPartitionItem item = iter.next();
            sb.append("\t").append("PARTITION ").append(item.getPartition());
            // The limit key is placed between single quotes exactly as stored, with no escaping of
            // quotes inside it.
            sb.append(" ENDING AT ('").append(item.getLimitKey()).append("')");
            String vcatName = item.getVcatName();
            if (StringUtils.isNotBlank(vcatName)) {
                sb.append(" VCAT ").append(vcatName);
            }
            String storType = item.getStorType();
            // STOGROUP, PRIQTY and SECQTY are written only when the storage type is exactly "I";
            // for any other value, including null, all three are left out.
            if ("I".equals(storType)) {
                sb.append(" STOGROUP ").append(item.getStorName());
                Integer pqty = item.getPqty();
                // Null, zero and negative quantities are skipped, and the same rule applies to
                // FREEPAGE and PCTFREE below.
                if (pqty != null && pqty > 0) {
                    sb.append(" PRIQTY ").append(pqty);
                }
                Integer sqty = item.getSqty();
                if (sqty != null && sqty > 0) {
                    sb.append(" SECQTY ").append(sqty);
                }
            }
            Integer freePage = item.getFreePage();
            if (freePage != null && freePage > 0) {
                sb.append(" FREEPAGE ").append(freePage);
            }
            Integer pctFree = item.getPctFree();
            if (pctFree != null && pctFree > 0) {
                sb.append(" PCTFREE ").append(pctFree);
            }
            // Only "A" maps to ALL and "N" to NONE. Blank (changed pages), null or any other code
            // falls through to CHANGED, so the clause is always emitted.
            if ("A".equals(item.getGbpCache())) {
                sb.append(" GBPCACHE ALL");
            } else if ("N".equals(item.getGbpCache())) {
                sb.append(" GBPCACHE NONE");
            } else {
                sb.append(" GBPCACHE CHANGED");
            }

            // The separator is added only when another item follows, so the last partition has no
            // trailing comma before the closing parenthesis.
            if (iter.hasNext()) {
                sb.append(",").append("\n");
            }
        }
        return sb.append("\n").append(")");
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractIndexPartition other) {
        // instanceof is also false for null, so a null argument throws as well.
        if (!(other instanceof Db2ZosIndexPartition)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

    public Collection<Db2ZosIndexPartitionItem> getPartitionItems() {
        return partitionItems;
    }


    /**
     * The generated equals and hashCode cover every field, including statistics and timestamps, so
     * items that differ only in statistics are still distinct in the set.
     */
    @Getter
    @Setter
    @EqualsAndHashCode
    public static class Db2ZosIndexPartitionItem {
        private Integer partition;
        private String ixName;
        private String ixCreator;
        private Integer pqty;
        private Integer sqty;
        private String storType;
        private String storName;
        private String vcatName;
        @Deprecated
        private Integer card;
        @Deprecated
        private Integer farOffPos;
        private Integer leafDist;
        @Deprecated
        private Integer nearOffPos;
        private String ibmreqd;
        private String limitKey;
        private Integer freePage;
        private Integer pctFree;
        private Integer space;
        private Timestamp statsTime;
        @Deprecated
        private String indexType;
        private String gbpCache;
        private BigDecimal farOffPosf;
        private BigDecimal nearOffPosf;
        private BigDecimal cardf;
        private Integer secqtyi;
        private String iprefix;
        private Timestamp alteredTs;
        private BigDecimal spacef;
        private Integer dsNum;
        private Integer extents;
        private Integer pseudoDelEntries;
        private String leafNear;
        private Integer leafFar;
        private Integer oldestVersion;
        private Timestamp createdTs;
        private Integer avgKeyLen;
        private String rbaFormat;
        private Integer dsSize;
        private String pageNum;
        private String limitKeyExternal;
    }

}
