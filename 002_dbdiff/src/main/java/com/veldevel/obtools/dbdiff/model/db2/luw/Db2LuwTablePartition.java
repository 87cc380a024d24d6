/*
 * Describes a DB2 LUW range partitioning scheme for one table and renders it as a PARTITION BY
 * RANGE clause. The constructor fixes the partition type to RANGE. The partition columns gather in
 * this class's ordered set, and the partition items come from the inherited getPartitionItems().
 * buildGrammar walks the columns first and then the items, quoting names through the inherited
 * wrap and bounds through enclose, and returns the clause as a builder. The catalog statistics
 * fields are stored as given and take no part in the clause or in compareTo.
 */
package com.veldevel.obtools.dbdiff.model.db2.luw;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractTablePartition;
import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2TablePartition;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public class Db2LuwTablePartition extends AbstractDb2TablePartition {
    /**
     * Every catalog value, including counts, page numbers and ratios, is held as a raw String;
     * nothing in this class parses or checks them.
     */
    private String dataPartitionId;     /* 用于标识数据分区的内部标识 */
    private String tbSpaceId;           /* 表空间（分区所在表空间的内部标识） */
    private String partitionObjectId;   /* 包含索引分区的对象的partition_object_id值 */
    private String longTbSpaceId;       /* 用于存储大型对象数据的表空间标识 */
    private String accessMode;          /* 指示分区的访问特权 */
    private String status;              /* 指示分区的当前状态 */
    private String card;                /* 该数据对象分区中的行数。 */
    private String overFlow;            /* 指示表溢出记录的数目 */
    private String nPages;              /* 指示此数据对象分区包含的页面数 */
    private String fPages;              /* 指示此数据对象分区所填充的页面数 */
    private String activeBlocks;        /* 指示此数据对象分区使用的活动块数 */
    private String indexTbspaceId;      /* 指示此数据对象分区从中分配索引的分配的表空间ID */
    private String avgRowSize;          /* 指示包含在数据对象分区中的平均行大小（以字节为单位） */
    private String pctRowsCompressed;   /* 指示包含在已压缩格式的数据对象分区中的记录百分比 */
    private String pctPageSaved;        /* 指示表中因数据压缩而节省的页面百分比 */
    private String avgCompressedRowSize;/* 指示以压缩格式存储数据时，该数据分区中数据行的平均大小 */
    private String avgRowCompressionRatio;/* 指示压缩行的平均压缩比 */
    private String statsTime;           /* 列出上次运行统计信息的时间 */
    private String lastUsed;            /* 指示最后访问此数据对象分区的日期 */

    /**
     * Insertion order is the order of expressions in the generated PARTITION BY list. Because this
     * is a LinkedHashSet, an element equal to one already present is not added again. The
     * reference is final and handed out by the getter, which is the only way to fill it.
     */
    private final Collection<Db2TablePartitionColumn> partitionColumns = new LinkedHashSet<>();

    /**
     * buildGrammar never reads the partition type and always writes range syntax, so this value
     * and the clause agree only while the type stays RANGE.
     */
    public Db2LuwTablePartition(Db2LuwSchema schema) {
        super(schema);
        setPartitionType("RANGE");
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        sb.append("\n").append("PARTITION BY RANGE");
        { // 分区表达式
            sb.append(" (");
            for (Iterator<Db2TablePartitionColumn> iter = getPartitionColumns().iterator(); iter.hasNext(); ) {
                Db2TablePartitionColumn col = iter.next();
                sb.append(wrap(col.getPartitionExpression()));
                // Only the exact string "Y" adds NULLS FIRST; null or any other value leaves the
                // column without a nulls clause.
                if ("Y".equals(col.getNullsFirst())) {
                    sb.append(" NULLS FIRST");
                }
                // The separator is written only when another element follows, so the list never
                // ends with a comma; the item loop below uses the same check.
                if (iter.hasNext()) {
                    sb.append(",");
                }
            }
            sb.append(")");
        }
        sb.append("\n").append("(");
        { // 分区定义
            for (Iterator<Db2TablePartitionItem> iter = getPartitionItems().iterator(); iter.hasNext(); ) {
                Db2TablePartitionItem item = iter.next();
                sb.append("\n").append("\t");
                sb.append("PARTITION ").append(wrap(item.getPartitionName()));
                sb.append(" STARTING").append(enclose(item.getLowValue()));
                // Any value other than "Y", null included, is written as EXCLUSIVE, so a bound
                // never appears without one of the two keywords. The high bound below follows the
                // same rule.
                if ("Y".equals(item.getLowInclusive())) {
                    sb.append(" INCLUSIVE");
                } else {
                    sb.append(" EXCLUSIVE");
                }
                sb.append(" ENDING").append(enclose(item.getHighValue()));
                if ("Y".equals(item.getHighInclusive())) {
                    sb.append(" INCLUSIVE");
                } else {
                    sb.append(" EXCLUSIVE");
                }
                if (iter.hasNext()) {
                    sb.append(",");
                }
            }
        }
        sb.append("\n").append(")");
        return sb;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTablePartition other) {
        // Only a Db2LuwTablePartition is accepted; any other subtype, or null, throws
        // UnmatchedObjectTypeException. A matching partition gets null back rather than a list.
        if (!(other instanceof Db2LuwTablePartition)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

    public String getDataPartitionId() {
        return dataPartitionId;
    }

    public void setDataPartitionId(String dataPartitionId) {
        this.dataPartitionId = dataPartitionId;
    }

    public String getTbSpaceId() {
        return tbSpaceId;
    }

    public void setTbSpaceId(String tbSpaceId) {
        this.tbSpaceId = tbSpaceId;
    }

    public String getPartitionObjectId() {
        return partitionObjectId;
    }

    public void setPartitionObjectId(String partitionObjectId) {
        this.partitionObjectId = partitionObjectId;
    }

    public String getLongTbSpaceId() {
        return longTbSpaceId;
    }

    public void setLongTbSpaceId(String longTbSpaceId) {
        this.longTbSpaceId = longTbSpaceId;
    }

    public String getAccessMode() {
        return accessMode;
    }

    public void setAccessMode(String accessMode) {
        this.accessMode = accessMode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public String getOverFlow() {
        return overFlow;
    }

    public void setOverFlow(String overFlow) {
        this.overFlow = overFlow;
    }

    public String getNPages() {
        return nPages;
    }

    public void setNPages(String nPages) {
        this.nPages = nPages;
    }

    public String getFPages() {
        return fPages;
    }

    public void setFPages(String fPages) {
        this.fPages = fPages;
    }

    public String getActiveBlocks() {
        return activeBlocks;
    }

    public void setActiveBlocks(String activeBlocks) {
        this.activeBlocks = activeBlocks;
    }

    public String getIndexTbspaceId() {
        return indexTbspaceId;
    }

    public void setIndexTbspaceId(String indexTbspaceId) {
        this.indexTbspaceId = indexTbspaceId;
    }

    public String getAvgRowSize() {
        return avgRowSize;
    }

    public void setAvgRowSize(String avgRowSize) {
        this.avgRowSize = avgRowSize;
    }

    public String getPctRowsCompressed() {
        return pctRowsCompressed;
    }

    public void setPctRowsCompressed(String pctRowsCompressed) {
        this.pctRowsCompressed = pctRowsCompressed;
    }

    public String getPctPageSaved() {
        return pctPageSaved;
    }

    public void setPctPageSaved(String pctPageSaved) {
        this.pctPageSaved = pctPageSaved;
    }

    public String getAvgCompressedRowSize() {
        return avgCompressedRowSize;
    }

    public void setAvgCompressedRowSize(String avgCompressedRowSize) {
        this.avgCompressedRowSize = avgCompressedRowSize;
    }

    public String getAvgRowCompressionRatio() {
        return avgRowCompressionRatio;
    }

    public void setAvgRowCompressionRatio(String avgRowCompressionRatio) {
        this.avgRowCompressionRatio = avgRowCompressionRatio;
    }

    public String getStatsTime() {
        return statsTime;
    }

    public void setStatsTime(String statsTime) {
        this.statsTime = statsTime;
    }

    public String getLastUsed() {
        return lastUsed;
    }

    public void setLastUsed(String lastUsed) {
        this.lastUsed = lastUsed;
    }

    /**
     * Returns the live set itself, so adding to it changes what buildGrammar writes; the class has
     * no setter for it.
     */
    public Collection<Db2TablePartitionColumn> getPartitionColumns() {
        return partitionColumns;
    }
}
