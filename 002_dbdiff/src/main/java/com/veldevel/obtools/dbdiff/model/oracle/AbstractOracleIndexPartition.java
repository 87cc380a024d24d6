/*
 * Describes one Oracle index's partitioning as catalog-style attributes and turns it into the
 * partition clause of index DDL text through buildGrammar. The getters return the live lists of
 * partition items and key columns, and callers fill them that way; scalar attributes are set
 * through setters, and nothing is computed on set. buildGrammar reads the locality, the
 * partitioning type, the key columns, the partition count and each item's name and high value. It
 * takes its type names, templates and quoting from superclass helpers. The two nested classes each
 * hold one key column or one partition row, with equality keyed on position or on name plus
 * position.
 */
package com.veldevel.obtools.dbdiff.model.oracle;

import com.veldevel.obtools.common.utils.CollectionUtils;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractIndexPartition;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Oracle index分区
 *
 */
public abstract class AbstractOracleIndexPartition extends AbstractIndexPartition {

    /**
     * 索引分区
     */
    private final List<OracleIndexPartitionItem> indexPartitions = new ArrayList<>();

    /**
     * 索引子分区映射
     */
    private final Map<String, List<OracleIndexPartitionItem>> indexSubPartitionMapping = new LinkedHashMap<>();

    /**
     * 索引分区字段
     */
    private final List<OracleIndexPartitionColumn> indexPartitionColumns = new ArrayList<>();

    /**
     * 索引子分区字段
     */
    private final List<OracleIndexPartitionColumn> indexSubPartitionColumns = new ArrayList<>();

    /**
     * 一级分区类型
     */
    private String partitioningType;

    /**
     * 二级分区类型
     */
    private String subPartitioningType;

    /**
     * 分区数量
     */
    private Integer partitionCount;

    /**
     * 默认子分区数量
     */
    private Integer defSubPartitionCount;

    /**
     * 一级分区键列数量
     */
    private Integer partitioningKeyCount;

    /**
     * 二级分区键列数量
     */
    private Integer subPartitioningKeyCount;

    /**
     * 是否本地分区
     */
    private String locality;

    /**
     * 分区对齐方式
     */
    private String alignment;

    /**
     * 默认表空间名
     */
    private String defTablespaceName;

    /**
     * 默认空闲空间百分比
     */
    private String defPctFree;

    /**
     * 默认初始事务数
     */
    private String defIniTrans;
    /**
     * The default storage attributes from here to defParameters, and also interval, are kept as
     * the strings they were set to. This class's buildGrammar reads none of them, so changing them
     * does not alter its output.
     */
    private String defMaxTrans;
    private String defInitialExtent;
    private String defNextExtent;
    private String defMinExtents;
    private String defMaxExtents;
    private String defMaxSize;
    private String defPctIncrease;
    private String defFreelists;
    private String defFreelistGroups;
    private String defLogging;
    private String defBufferPool;
    private String defFlashCache;
    private String defCellFlashCache;
    private String defParameters;
    private String interval;

    /**
     * Only hands the owning schema to AbstractIndexPartition; all lists start empty and every
     * scalar attribute starts null.
     */
    public AbstractOracleIndexPartition(AbstractSchema schema) {
        super(schema);
    }

    /**
     * Returns true when a subpartitioning type is set and is not exactly "NONE"; the test is
     * case-sensitive. For example "HASH" gives true, while null or "NONE" gives false.
     * buildGrammar does not call it, and no subpartition detail appears in its output.
     */
    public boolean isComposite() {
        String subPartitioningType = getSubPartitioningType();
        return subPartitioningType != null && !"NONE".equals(subPartitioningType);
    }

    /**
     * Builds the clause in one of three shapes, checked in order. A local index gives " LOCAL".
     * With no partition items, the result is a space plus the locality. Otherwise it is a GLOBAL
     * PARTITION BY clause carrying either a hash partition count or one templated line per item.
     * Each call returns a fresh StringBuilder and changes no state. It throws
     * UnsupportedGrammarException when the partitioning type has no usable mapping, and
     * joinColumns throws IllegalArgumentException when the key column list is empty.
     */
    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        // Tested before the item list, so a LOCAL index with loaded items still yields only "
        // LOCAL". The match is exact, so "local" falls through to the later branches.
        if ("LOCAL".equals(getLocality())) {
            return new StringBuilder(" LOCAL"); // 本地分区不需要写明细
        }

        // Reached only when locality is not "LOCAL" and the item list is empty. The locality is
        // appended as is, so "GLOBAL" gives " GLOBAL".
        if (CollectionUtils.isEmpty(getIndexPartitions())) {
            return new StringBuilder(" " + getLocality());
        }

        // 分区类型
        String partitionType = getPartTypeMapping().get(getPartitioningType());
        // The raw partitioning type is translated through getPartTypeMapping. A type with no
        // entry, or one mapped to a blank string, stops here with the origin object's name in the
        // message, before any text is built.
        if (StringUtils.isBlank(partitionType)) {
            throw new UnsupportedGrammarException(getOriginSchemaObjectName(),
                    "The index partition type: " + getPartitioningType() + " is unsupported");
        } // if

        // With a type mapped to "RANGE" and key columns A and B, the builder now holds a newline
        // and "GLOBAL PARTITION BY RANGE". After the next line it also holds whatever enclose
        // makes of the wrapped, cased and comma-joined "A, B".
        StringBuilder sb = new StringBuilder();
        sb.append("\n").append("GLOBAL PARTITION BY ")
                .append(partitionType);
        // joinColumns throws IllegalArgumentException when no key columns were added, so a global
        // partitioned index must have its columns loaded before buildGrammar is called.
        sb.append(joinColumns(getIndexPartitionColumns()));

        // Compared against the mapped name, not the raw partitioning type. A hash index lists no
        // partitions: a count of 4 ends the clause with " PARTITIONS 4", and neither the item list
        // nor a template is used.
        if ("HASH".equals(partitionType)) {
            return sb.append(" PARTITIONS ").append(getPartitionCount());
        } // if

        // 获取分区语句模板
        String partitionFormat = getTablePartTemplateMapping().get(partitionType);

        // 处理索引分区
        Iterator<OracleIndexPartitionItem> iter = getIndexPartitions().iterator();
        // From here each item gets its own line inside the parentheses, in list order.
        // partitionPosition is not consulted, so the order in which the caller added items is the
        // order in the output.
        sb.append("\n").append("(");
        while (iter.hasNext()) {
            sb.append("\n\t"); // 换行 + TAB分隔符

            OracleIndexPartitionItem indexItem = iter.next();
            // The name goes through wrap, while the high value on the next line is inserted into
            // the template unchanged.
            String partName = wrap(indexItem.getPartitionName());
            // The template found above takes two arguments, the wrapped name first and the high
            // value second. Every mapped non-HASH type needs an entry in
            // getTablePartTemplateMapping, since String.format with a null format throws
            // NullPointerException.
            sb.append(String.format(partitionFormat,
                    partName, indexItem.getHighValue()));
            // hasNext is checked after next, so a comma follows every item but the last. Items P1
            // and P2 give "\n\t<P1 line>,\n\t<P2 line>".
            if (iter.hasNext()) {
                // 最后一行没有","
                sb.append(",");
            } // if
        } // while

        // Closes the list on its own line, so the items sit between "\n(" and "\n)".
        return sb.append("\n").append(")");
    }

    /**
     * Wraps and cases each column name with the "columnCase" setting, joins the names with ", "
     * and passes the joined text to enclose. Names are joined in collection order; columnPosition
     * is not used to sort. A null or empty collection raises IllegalArgumentException naming the
     * origin object.
     */
    protected StringBuilder joinColumns(Collection<OracleIndexPartitionColumn> cols) {
        if (CollectionUtils.isEmpty(cols)) {
            throw new IllegalArgumentException("Index partition columns is null. Object: "
                    + getOriginSchemaObjectName());
        } // if

        return enclose(
                cols.stream()
                        .map(e -> wrapAndCase(e.getColumnName(), "columnCase"))
                        .collect(Collectors.joining(", "))
        );
    }

    /**
     * Returns the backing list itself, so callers add items directly and every change is seen by
     * the next buildGrammar call.
     */
    public List<OracleIndexPartitionItem> getIndexPartitions() {
        return indexPartitions;
    }

    /**
     * Also the live map. Because it is a LinkedHashMap, iteration follows the order in which keys
     * were first put. buildGrammar does not read it.
     */
    public Map<String, List<OracleIndexPartitionItem>> getIndexSubPartitionMapping() {
        return indexSubPartitionMapping;
    }

    /**
     * Live list of first-level key columns, which buildGrammar reads through joinColumns in list
     * order.
     */
    public List<OracleIndexPartitionColumn> getIndexPartitionColumns() {
        return indexPartitionColumns;
    }

    /**
     * Live list of second-level key columns; buildGrammar does not read it.
     */
    public List<OracleIndexPartitionColumn> getIndexSubPartitionColumns() {
        return indexSubPartitionColumns;
    }

    /**
     * The raw value used as the key into getPartTypeMapping. The mapped name, not this value,
     * decides the HASH branch and which template is used.
     */
    public String getPartitioningType() {
        return partitioningType;
    }

    public void setPartitioningType(String partitioningType) {
        this.partitioningType = partitioningType;
    }

    /**
     * Read by isComposite, where null and "NONE" both mean no subpartitioning.
     */
    public String getSubPartitioningType() {
        return subPartitioningType;
    }

    public void setSubPartitioningType(String subPartitioningType) {
        this.subPartitioningType = subPartitioningType;
    }

    /**
     * Read only on the HASH branch, where it is appended as is after " PARTITIONS ".
     */
    public Integer getPartitionCount() {
        return partitionCount;
    }

    public void setPartitionCount(Integer partitionCount) {
        this.partitionCount = partitionCount;
    }

    public Integer getDefSubPartitionCount() {
        return defSubPartitionCount;
    }

    public void setDefSubPartitionCount(Integer defSubPartitionCount) {
        this.defSubPartitionCount = defSubPartitionCount;
    }

    public Integer getPartitioningKeyCount() {
        return partitioningKeyCount;
    }

    public void setPartitioningKeyCount(Integer partitioningKeyCount) {
        this.partitioningKeyCount = partitioningKeyCount;
    }

    public Integer getSubPartitioningKeyCount() {
        return subPartitioningKeyCount;
    }

    public void setSubPartitioningKeyCount(Integer subPartitioningKeyCount) {
        this.subPartitioningKeyCount = subPartitioningKeyCount;
    }

    /**
     * Exactly "LOCAL" short-circuits buildGrammar. Any other value is emitted verbatim, and only
     * when there are no partition items.
     */
    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getAlignment() {
        return alignment;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public String getDefTablespaceName() {
        return defTablespaceName;
    }

    public void setDefTablespaceName(String defTablespaceName) {
        this.defTablespaceName = defTablespaceName;
    }

    public String getDefPctFree() {
        return defPctFree;
    }

    public void setDefPctFree(String defPctFree) {
        this.defPctFree = defPctFree;
    }

    public String getDefIniTrans() {
        return defIniTrans;
    }

    public void setDefIniTrans(String defIniTrans) {
        this.defIniTrans = defIniTrans;
    }

    public String getDefMaxTrans() {
        return defMaxTrans;
    }

    public void setDefMaxTrans(String defMaxTrans) {
        this.defMaxTrans = defMaxTrans;
    }

    public String getDefInitialExtent() {
        return defInitialExtent;
    }

    public void setDefInitialExtent(String defInitialExtent) {
        this.defInitialExtent = defInitialExtent;
    }

    public String getDefNextExtent() {
        return defNextExtent;
    }

    public void setDefNextExtent(String defNextExtent) {
        this.defNextExtent = defNextExtent;
    }

    public String getDefMinExtents() {
        return defMinExtents;
    }

    public void setDefMinExtents(String defMinExtents) {
        this.defMinExtents = defMinExtents;
    }

    public String getDefMaxExtents() {
        return defMaxExtents;
    }

    public void setDefMaxExtents(String defMaxExtents) {
        this.defMaxExtents = defMaxExtents;
    }

    public String getDefMaxSize() {
        return defMaxSize;
    }

    public void setDefMaxSize(String defMaxSize) {
        this.defMaxSize = defMaxSize;
    }

    public String getDefPctIncrease() {
        return defPctIncrease;
    }

    public void setDefPctIncrease(String defPctIncrease) {
        this.defPctIncrease = defPctIncrease;
    }

    public String getDefFreelists() {
        return defFreelists;
    }

    public void setDefFreelists(String defFreelists) {
        this.defFreelists = defFreelists;
    }

    public String getDefFreelistGroups() {
        return defFreelistGroups;
    }

    public void setDefFreelistGroups(String defFreelistGroups) {
        this.defFreelistGroups = defFreelistGroups;
    }

    public String getDefLogging() {
        return defLogging;
    }

    public void setDefLogging(String defLogging) {
        this.defLogging = defLogging;
    }

    public String getDefBufferPool() {
        return defBufferPool;
    }

    public void setDefBufferPool(String defBufferPool) {
        this.defBufferPool = defBufferPool;
    }

    public String getDefFlashCache() {
        return defFlashCache;
    }

    public void setDefFlashCache(String defFlashCache) {
        this.defFlashCache = defFlashCache;
    }

    public String getDefCellFlashCache() {
        return defCellFlashCache;
    }

    public void setDefCellFlashCache(String defCellFlashCache) {
        this.defCellFlashCache = defCellFlashCache;
    }

    public String getDefParameters() {
        return defParameters;
    }

    public void setDefParameters(String defParameters) {
        this.defParameters = defParameters;
    }

    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }



    /**
     * One key column of the partitioned index. Only columnName is used when building text, while
     * columnPosition decides equality.
     */
    public static class OracleIndexPartitionColumn {
        private String name; // index name
        private String objectType;
        private String columnName;
        private Integer columnPosition;

        /**
         * Follows the same branch as equals. A column with a non-negative position hashes on its
         * position alone, so same-position columns with different names share a hash. Otherwise
         * the name and position are hashed together.
         */
        @Override
        public int hashCode() {
            if (columnPosition != null && columnPosition >= 0) {
                return Objects.hash(this.columnPosition);
            } // if
            return Objects.hash(this.columnName, this.columnPosition);
        }

        /**
         * Reflexive and null-safe. Because of the getClass comparison, an instance of a subclass
         * never equals an instance of this class.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } // if

            if (obj == null) {
                return false;
            } // if

            if (getClass() != obj.getClass()) {
                return false;
            } // if

            OracleIndexPartitionColumn oracleIndexPartition = (OracleIndexPartitionColumn) obj;
            // When this column's position is zero or more, only positions are compared. Two
            // columns at position 1 named A and B are therefore equal, and a HashSet keeps just
            // one of them. With a null or negative position, name and position must both match.
            if (this.columnPosition != null && this.columnPosition >= 0) {
                return Objects.deepEquals(oracleIndexPartition.columnPosition, this.columnPosition);
            } // if
            return Objects.deepEquals(oracleIndexPartition.columnName, this.columnName)
                    && Objects.deepEquals(oracleIndexPartition.columnPosition, this.columnPosition);
        }


        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
        public String getObjectType() {
            return objectType;
        }
        public void setObjectType(String objectType) {
            this.objectType = objectType;
        }
        public String getColumnName() {
            return columnName;
        }
        public void setColumnName(String columnName) {
            this.columnName = columnName;
        }
        public Integer getColumnPosition() {
            return columnPosition;
        }
        public void setColumnPosition(Integer columnPosition) {
            this.columnPosition = columnPosition;
        }
    }
    /**
     * One partition or subpartition row of the index, mostly catalog values kept as strings.
     * buildGrammar reads only partitionName and highValue. Apart from partitionPosition, which
     * takes part in equality, the other fields are stored values used nowhere in this class.
     */
    public static class OracleIndexPartitionItem {

        private String composite; // 组合
        /**
         * Passed through wrap before it is written into the partition line.
         */
        private String partitionName; // 分区名
        private Integer subPartitionCount; // 子分区数量
        private String subPartitionName; // 子分区名
        /**
         * Inserted into the template unchanged, with no quoting, wrapping or casing.
         */
        private String highValue; // 最大值
        /**
         * Stored only; nothing here checks highValue against it.
         */
        private Integer highValueLength; // 最大值长度
        /**
         * Decides equality and hashing. It does not set the output order, which follows the list.
         */
        private Integer partitionPosition; // 分区位置
        private Integer subPartitionPosition; // 子分区位置
        private String status; // 状态
        private String tablespaceName; // 表空间名
        private String pctFree; // 分区空闲空间百分比
        private String iniTrans; // 分区事务数初始值
        private String maxTrans; // 分区最大事务数
        private String initialExtent; // 分区初始区大小
        private String nextExtent; // 分区下一个区大小
        private String minExtent; // 分区最小区数
        private String maxExtent; // 分区最大区数
        private String maxSize; // 分区最大大小
        private String pctIncrease;
        private String freeLists;
        private String freeListGroups;
        private String logging;
        private String compression;
        private String blevel;
        private String leafBlocks;
        private String distinctKeys;
        private String avgLeafBlocksPerKey;
        private String avgDataBlocksPerKey;
        private String clusteringFactor;
        private String numRows;
        private String sampleSize;
        private String lastAnalyzed;
        private String bufferPool;
        private String flashCache;
        private String cellFlashCache;
        private String userStats;
        private String pctDirectAccess;
        private String globalStats;
        private String domidxOpstatus;
        private String parameters;
        private String interval;
        private String segmentCreated;


        /**
         * The test runs the other way from the column class. Only a negative position (-1 or less)
         * is hashed alone. A null, zero or positive position is hashed together with the partition
         * name, matching the branches of equals.
         */
        @Override
        public int hashCode() {
            if (this.partitionPosition != null && this.partitionPosition <= -1) {
                return Objects.hash(this.partitionPosition);
            } // if
            return Objects.hash(this.partitionName, this.partitionPosition);
        } // end-method: hashCode

        /**
         * Reflexive and null-safe, and by the getClass comparison an item never equals an instance
         * of a subclass.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } // if

            if (obj == null) {
                return false;
            } // if

            if (getClass() != obj.getClass()) {
                return false;
            } // if

            OracleIndexPartitionItem item = (OracleIndexPartitionItem) obj;
            // Items whose positions are both -1 are equal whatever their names. Items at position
            // 3 named P1 and P2 are not equal, because non-negative positions also compare the
            // name.
            if (this.partitionPosition != null && this.partitionPosition <= -1) {
                return Objects.deepEquals(item.partitionPosition, this.partitionPosition);
            } // if
            return Objects.deepEquals(item.partitionName, this.partitionName)
                    && Objects.deepEquals(item.partitionPosition, this.partitionPosition);
        }

        public String getComposite() {
            return composite;
        }
        public void setComposite(String composite) {
            this.composite = composite;
        }
        public String getPartitionName() {
            return partitionName;
        }
        public void setPartitionName(String partitionName) {
            this.partitionName = partitionName;
        }
        public Integer getSubPartitionCount() {
            return subPartitionCount;
        }
        public void setSubPartitionCount(Integer subPartitionCount) {
            this.subPartitionCount = subPartitionCount;
        }
        public String getSubPartitionName() {
            return subPartitionName;
        }
        public void setSubPartitionName(String subPartitionName) {
            this.subPartitionName = subPartitionName;
        }
        public String getHighValue() {
            return highValue;
        }
        public void setHighValue(String highValue) {
            this.highValue = highValue;
        }
        public Integer getHighValueLength() {
            return highValueLength;
        }
        public void setHighValueLength(Integer highValueLength) {
            this.highValueLength = highValueLength;
        }
        public Integer getPartitionPosition() {
            return partitionPosition;
        }
        public void setPartitionPosition(Integer partitionPosition) {
            this.partitionPosition = partitionPosition;
        }
        public Integer getSubPartitionPosition() {
            return subPartitionPosition;
        }
        public void setSubPartitionPosition(Integer subPartitionPosition) {
            this.subPartitionPosition = subPartitionPosition;
        }
        public String getStatus() {
            return status;
        }
        public void setStatus(String status) {
            this.status = status;
        }
        public String getTablespaceName() {
            return tablespaceName;
        }
        public void setTablespaceName(String tablespaceName) {
            this.tablespaceName = tablespaceName;
        }
        public String getPctFree() {
            return pctFree;
        }
        public void setPctFree(String pctFree) {
            this.pctFree = pctFree;
        }
        public String getIniTrans() {
            return iniTrans;
        }
        public void setIniTrans(String iniTrans) {
            this.iniTrans = iniTrans;
        }
        public String getMaxTrans() {
            return maxTrans;
        }
        public void setMaxTrans(String maxTrans) {
            this.maxTrans = maxTrans;
        }
        public String getInitialExtent() {
            return initialExtent;
        }
        public void setInitialExtent(String initialExtent) {
            this.initialExtent = initialExtent;
        }
        public String getNextExtent() {
            return nextExtent;
        }
        public void setNextExtent(String nextExtent) {
            this.nextExtent = nextExtent;
        }
        public String getMinExtent() {
            return minExtent;
        }
        public void setMinExtent(String minExtent) {
            this.minExtent = minExtent;
        }
        public String getMaxExtent() {
            return maxExtent;
        }
        public void setMaxExtent(String maxExtent) {
            this.maxExtent = maxExtent;
        }
        public String getMaxSize() {
            return maxSize;
        }
        public void setMaxSize(String maxSize) {
            this.maxSize = maxSize;
        }
        public String getPctIncrease() {
            return pctIncrease;
        }
        public void setPctIncrease(String pctIncrease) {
            this.pctIncrease = pctIncrease;
        }
        public String getFreeLists() {
            return freeLists;
        }
        public void setFreeLists(String freeLists) {
            this.freeLists = freeLists;
        }
        public String getFreeListGroups() {
            return freeListGroups;
        }
        public void setFreeListGroups(String freeListGroups) {
            this.freeListGroups = freeListGroups;
        }
        public String getLogging() {
            return logging;
        }
        public void setLogging(String logging) {
            this.logging = logging;
        }
        public String getCompression() {
            return compression;
        }
        public void setCompression(String compression) {
            this.compression = compression;
        }

        public String getBlevel() {
            return blevel;
        }
        public void setBlevel(String blevel) {
            this.blevel = blevel;
        }
        public String getLeafBlocks() {
            return leafBlocks;
        }
        public void setLeafBlocks(String leafBlocks) {
            this.leafBlocks = leafBlocks;
        }
        public String getDistinctKeys() {
            return distinctKeys;
        }
        public void setDistinctKeys(String distinctKeys) {
            this.distinctKeys = distinctKeys;
        }
        public String getAvgLeafBlocksPerKey() {
            return avgLeafBlocksPerKey;
        }
        public void setAvgLeafBlocksPerKey(String avgLeafBlocksPerKey) {
            this.avgLeafBlocksPerKey = avgLeafBlocksPerKey;
        }
        public String getAvgDataBlocksPerKey() {
            return avgDataBlocksPerKey;
        }
        public void setAvgDataBlocksPerKey(String avgDataBlocksPerKey) {
            this.avgDataBlocksPerKey = avgDataBlocksPerKey;
        }
        public String getClusteringFactor() {
            return clusteringFactor;
        }
        public void setClusteringFactor(String clusteringFactor) {
            this.clusteringFactor = clusteringFactor;
        }
        public String getNumRows() {
            return numRows;
        }
        public void setNumRows(String numRows) {
            this.numRows = numRows;
        }
        public String getSampleSize() {
            return sampleSize;
        }
        public void setSampleSize(String sampleSize) {
            this.sampleSize = sampleSize;
        }
        public String getLastAnalyzed() {
            return lastAnalyzed;
        }
        public void setLastAnalyzed(String lastAnalyzed) {
            this.lastAnalyzed = lastAnalyzed;
        }
        public String getBufferPool() {
            return bufferPool;
        }
        public void setBufferPool(String bufferPool) {
            this.bufferPool = bufferPool;
        }
        public String getFlashCache() {
            return flashCache;
        }
        public void setFlashCache(String flashCache) {
            this.flashCache = flashCache;
        }
        public String getCellFlashCache() {
            return cellFlashCache;
        }
        public void setCellFlashCache(String cellFlashCache) {
            this.cellFlashCache = cellFlashCache;
        }
        public String getUserStats() {
            return userStats;
        }
        public void setUserStats(String userStats) {
            this.userStats = userStats;
        }
        public String getPctDirectAccess() {
            return pctDirectAccess;
        }
        public void setPctDirectAccess(String pctDirectAccess) {
            this.pctDirectAccess = pctDirectAccess;
        }
        public String getGlobalStats() {
            return globalStats;
        }
        public void setGlobalStats(String globalStats) {
            this.globalStats = globalStats;
        }
        public String getDomidxOpstatus() {
            return domidxOpstatus;
        }
        public void setDomidxOpstatus(String domidxOpstatus) {
            this.domidxOpstatus = domidxOpstatus;
        }
        public String getParameters() {
            return parameters;
        }
        public void setParameters(String parameters) {
            this.parameters = parameters;
        }
        public String getInterval() {
            return interval;
        }
        public void setInterval(String interval) {
            this.interval = interval;
        }
        public String getSegmentCreated() {
            return segmentCreated;
        }
        public void setSegmentCreated(String segmentCreated) {
            this.segmentCreated = segmentCreated;
        }


    }
}
