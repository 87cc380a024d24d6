/*
 * Holds a table's partitioning metadata and turns it into the PARTITION BY clause of a table
 * definition. The collection fields have no setters, so they are filled through the references
 * their getters return; the scalar fields are set one by one. Callers use
 * buildNonCompositePartitionGrammar, or buildCompositePartitionGrammar for a composite layout as
 * isComposite defines it. The composite path writes both partition headers, then uses
 * checkWithTemplate to choose between a SUBPARTITION TEMPLATE form and a per-partition
 * subpartition list. Partition rows are matched to their subpartitions by unwrapped partition
 * name, and output order follows the insertion order of the collections.
 */
package com.veldevel.obtools.dbdiff.model.oracle;

import com.veldevel.obtools.common.utils.CollectionUtils;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractTablePartition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Oracle数据的表分区信息
 */
public abstract class AbstractOracleTablePartition extends AbstractTablePartition {
    /* 存储模式分区-分区 */
    private final Collection<OracleTablePartitionItem> tablePartitions = new ArrayList<>();

    /* 存储模式分区-分区键 */
    private final Collection<OracleTablePartitionColumn> tablePartitionColumns = new ArrayList<>();

    /* 存储模式分区-分区表达式 */
    private String tablePartitionExpression;

    /* 存储模式分区-子分区键 */
    private final Collection<OracleTablePartitionColumn> tableSubPartitionColumns = new ArrayList<>();

    /* 存储模式分区-子分区表达式 */
    private String tableSubPartitionExpression;

    /* 存储模式分区-分区模板 */
    private final Collection<OracleTablePartitionTemplate> tablePartitionTemplates = new ArrayList<>();

    /* 存储模式分区-子分区映射 */
    private final Map<String, List<OracleTablePartitionItem>> tableSubPartitionMapping = new LinkedHashMap<>();
    
    /* 分区类型 */
    private String partitioningType;

    /* 子分区类型 */
    private String subPartitioningType;

    /* 分区数量 */
    private Integer partitionCount;

    /* 子分区数量 */
    private Integer defSubPartitionCount;

    /* 分区键数量 */
    private Integer partitioningKeyCount;

    /* 子分区键数量 */
    private Integer subPartitioningKeyCount;

    /* 状态 */
    private String status;

    /** 默认的表空间名称 */
    private String defTablespaceName;
    /** 默认可用空间百分比 */
    private Integer defPctFree;
    /** 默认已用空间百分比 */
    private Integer defPctUsed;
    /** 默认初始事务数 */
    private Integer defIniTrans;
    /** 最大修改事务数 */
    private Integer defMaxTrans;
    /** 分区初始大小 */
    private String defInitialExtent;
    /** 分区下一个大小 */
    private String defNextExtent;
    /** 分区最小大小 */
    private String defMinExtents;
    /** 分区最大大小 */
    private String defMaxExtents;
    /** 分区最大空间 */
    private String defMaxSize;
    /** 分区增量百分比 */
    private String defPctIncrease;
    /** 分区空间列表 */
    private Integer defFreeLists;
    /** 分区空间分组 */
    private Integer defFreeListGroups;
    /** 分区日志 */
    private String defLogging;
    /** 分区压缩 */
    private String defCompression;
    /** 分区批压缩 */
    private String defCompressFor;
    /** 分区缓存 */
    private String defBufferPool;
    /** 分区快速缓存 */
    private String defFlashCache;
    /** 分区快速单元缓存 */
    private String defCellFlashCache;
    /** 参考分区关系的外键 */
    private String refPtnConstraintName;

    /** 范围分区的间隔 */
    private String interval;
    /** 是否是嵌套分区 */
    private String isNested;
    /** 默认段创建属性 */
    private String defSegmentCreation;

    /**
     * Only forwards the schema to the base class; every partition collection starts empty and
     * every scalar attribute starts null until it is set.
     */
    public AbstractOracleTablePartition(AbstractSchema schema) {
        super(schema);
    }

    /**
     * @return 是否是复合分区
     */
    public boolean isComposite() {
        // A layout is composite only with a subpartition type that is neither null nor the literal
        // NONE and at least one subpartition key column; for example, type HASH with no
        // subpartition columns still counts as non-composite.
        String subPartitionType = getSubPartitioningType();
        if ((subPartitionType == null) || "NONE".equals(subPartitionType)) {
            return false;
        }
        // 同时要求存在子分区键
        return CollectionUtils.isNotEmpty(getTableSubPartitionColumns());
    }

    /**
     * 构建复合分区语法
     *
     * @param partitionType 分区类型
     */
    protected StringBuilder buildCompositePartitionGrammar(String partitionType) throws UnsupportedGrammarException {
        // The clause is built in a fixed order: partition header and keys, an optional INTERVAL,
        // subpartition header and keys, then either the template form or the per-partition form.
        // The partitionType argument is written as given, while the stored subpartition type is
        // translated below.
        StringBuilder sb = new StringBuilder();
        sb.append("\n").append("PARTITION BY ").append(partitionType);
        // 指定分区外键
        if ("REFERENCE".equals(partitionType)) {
            // For REFERENCE partitioning only the constraint name is written after the type; no
            // expression or key columns follow it.
            sb.append(enclose(getRefPtnConstraintName()));
        }
        // 当前表分区以原始表达式的方式定义
        else if (StringUtils.isNotBlank(getTablePartitionExpression())) {
            // 分区表达式必须用括号()包含
            sb.append(enclose(getTablePartitionExpression()));
        } else {
            // 当前表的分区是以字段方式定义
            Integer partitioningKeyCount = getPartitioningKeyCount();
            // The key list is written only when the stored key count is positive. With a positive
            // count and an empty column collection, joinColumns throws IllegalArgumentException,
            // so the count and the columns must be loaded together; a null or zero count writes
            // the type with no key list.
            if (partitioningKeyCount != null && partitioningKeyCount > 0) {
                sb.append(joinColumns(getTablePartitionColumns()));
            }
        }

        // 字段的interval定义
        String interval = getInterval();
        // 只有范围分区允许interval定义
        if ("RANGE".equals(partitionType) && StringUtils.isNotBlank(interval)) {
            // The interval follows the partition keys directly, e.g. RANGE keys followed by '
            // INTERVAL' and the enclosed interval text; for any other partition type the interval
            // field is ignored.
            sb.append(buildIntervalExpr(partitionType, interval));
        }

        // The raw subpartition type is looked up in getPartTypeMapping. A type with no mapping, or
        // a blank one, stops generation with UnsupportedGrammarException naming the source object
        // before any subpartition text is added. The mapped value, not the raw one, goes into the
        // header and selects the subpartition format later.
        String subPartitionType = getPartTypeMapping().get(getSubPartitioningType());
        if (StringUtils.isBlank(subPartitionType)) {
            throw new UnsupportedGrammarException(getOriginSchemaObjectName(),
                "The table subpartition type: " + getSubPartitioningType() + " is unsupported");
        }
        sb.append("\n").append("SUBPARTITION BY ").append(subPartitionType);
        // 当前表子分区以原始表达式的方式定义
        if (StringUtils.isNotBlank(getTableSubPartitionExpression())) {
            // The stored subpartition expression is enclosed in parentheses and takes precedence
            // over the subpartition key columns.
            sb.append(enclose(getTableSubPartitionExpression()));
        } else {
            // 当前表的子分区是以字段方式定义
            Integer subPartitionKeyCount = getSubPartitioningKeyCount();
            // Same guard as for the partition keys: a positive subpartition key count with no
            // subpartition columns makes joinColumns throw.
            if (subPartitionKeyCount != null && subPartitionKeyCount > 0) {
                sb.append(joinColumns(getTableSubPartitionColumns()));
            }
        }

        // 复合分区对应的子分区模板
        if (checkWithTemplate()) {
            // Both branches append to the same builder, so the result always starts with the
            // headers built above.
            return sb.append(buildCompositePartitionGrammarWithTemplate(partitionType, subPartitionType));
        }
        return sb.append(buildCompositePartitionGrammarWithoutTemplate(partitionType, subPartitionType));
    }

    /**
     * 验证是否可以使用模板进行生成
     */
    protected boolean checkWithTemplate() {
        // With no template rows there is nothing to write as SUBPARTITION TEMPLATE, so the
        // per-partition form is chosen.
        if (CollectionUtils.isEmpty(getTablePartitionTemplates())) {
            return false;
        }
        // num holds the size of the last non-empty subpartition list. The template form is chosen
        // only when all non-empty lists share one size and that size equals the template count.
        // Example: 2 templates, with P1 and P2 holding 2 subpartitions each, gives true; P1 with 2
        // and P2 with 3 returns false at P2; if every list is empty, num stays 0 and cannot match
        // a non-empty template collection.
        int num = 0;
        for (List<OracleTablePartitionItem> subPartItem : getTableSubPartitionMapping().values()) {
            // Partitions with no subpartition rows are skipped rather than counted as size zero,
            // so they do not block the template form.
            if (CollectionUtils.isEmpty(subPartItem)) {
                continue;
            }
            if (num > 0 && (num != subPartItem.size())) {
                return false;
            }
            num = subPartItem.size();
        }
        if (num != getTablePartitionTemplates().size()) {
            return false;
        }
        return true;
    }

    /**
     * 构建INTERVAL语法
     */
    protected StringBuilder buildIntervalExpr(String partitionType, String interval) {
        // Starts with a space so it sits right after the key list. In this class the result
        // depends only on the interval text; the partition type is passed along so an overriding
        // builder can vary by type.
        StringBuilder sb = new StringBuilder();
        sb.append(" INTERVAL").append(enclose(interval));
        return sb;
    }

    /**
     * 构建复合分区的语法（使用SUBPARTITION TEMPLATE方式定义）
     */
    protected StringBuilder buildCompositePartitionGrammarWithTemplate(String partitionType, String subPartitionType)
        throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // The subpartition format is looked up by the mapped subpartition type. It receives two
        // arguments: the wrapped subpartition name and the template row's high bound.
        String subPartFormat = getTableSubPartTemplateMapping().get(subPartitionType);

        // 构建子分区模板
        sb.append("\n").append("SUBPARTITION TEMPLATE");
        // Template rows are written in collection order, one per tab-indented line, with a comma
        // after every row except the last; the partition list that follows uses the same layout.
        sb.append("\n").append("(");
        Iterator<OracleTablePartitionTemplate> iter = getTablePartitionTemplates().iterator();
        while (iter.hasNext()) {
            OracleTablePartitionTemplate template = iter.next();
            sb.append("\n\t");
            String subPartName = wrap(template.getSubPartitionName());
            sb.append(String.format(subPartFormat, subPartName, template.getHighBound()));
            if (iter.hasNext()) {
                sb.append(",");
            }
        }
        sb.append("\n").append(")");

        // 构建分区
        String partFormat = getTablePartTemplateMapping().get(partitionType);
        // In the template form each partition line carries only its wrapped name and high value;
        // the subpartitions come from the template, so the subpartition mapping is not read here.
        sb.append("\n").append("(");
        Iterator<OracleTablePartitionItem> partIter = getTablePartitions().iterator();
        while (partIter.hasNext()) {
            OracleTablePartitionItem partItem = partIter.next();
            sb.append("\n\t");
            String partName = wrap(partItem.getPartitionName());
            sb.append(String.format(partFormat, partName, partItem.getHighValue()));
            if (partIter.hasNext()) {
                sb.append(",");
            }
        }
        return sb.append("\n").append(")");
    }

    /**
     * 构建复合分区的语法（使用默认方式定义子分区）
     */
    protected StringBuilder buildCompositePartitionGrammarWithoutTemplate(String partitionType, String subPartitionType)
        throws UnsupportedGrammarException {
        // Each partition is followed by its own subpartitions, looked up by the unwrapped
        // partition name, so mapping keys must match getPartitionName exactly. A partition with no
        // entry or an empty list gets no subpartition text.
        StringBuilder sb = new StringBuilder();
        sb.append("\n").append("(");
        String partFormat = getTablePartTemplateMapping().get(partitionType);
        String subPartFormat = getTableSubPartTemplateMapping().get(subPartitionType);
        Iterator<OracleTablePartitionItem> iter = getTablePartitions().iterator();
        // The label lets the inner loop end work on the whole partition once it meets a generated
        // subpartition.
        nextPartition:
        while (iter.hasNext()) {
            OracleTablePartitionItem partItem = iter.next();
            String partName = partItem.getPartitionName();
            sb.append("\n\t");
            sb.append(String.format(partFormat, wrap(partName), partItem.getHighValue()));

            /* 构建SUBPARTITION (xxx) */
            List<OracleTablePartitionItem> subPartItems = getTableSubPartitionMapping().get(partName);
            if (CollectionUtils.isNotEmpty(subPartItems)) {
                boolean isFirstSubPartItem = true;
                Iterator<OracleTablePartitionItem> subIter = subPartItems.iterator();
                while (subIter.hasNext()) {
                    OracleTablePartitionItem subPartItem = subIter.next();
                    // A subpartition counts as generated only when its flag is exactly Y. When
                    // getDbType().isOceanbaseType() holds, the flag is ignored and every
                    // subpartition is written out by name.
                    boolean isGenerated = "Y".equals(subPartItem.getGenerated());
                    if (getDbType().isOceanbaseType()) {
                        isGenerated = false;
                    }
                    // The opening parenthesis is written once, before the first subpartition
                    // written by name; the matching one is written after the inner loop.
                    if (!isGenerated && isFirstSubPartItem) {
                        sb.append("\n\t").append("(");
                        isFirstSubPartItem = false;
                    }
                    // A generated subpartition stands for the whole list. Its count replaces the
                    // names, and control jumps to the next partition, skipping the remaining
                    // items, the closing parenthesis and the partition comma below; that comma is
                    // written here instead. Example: a partition with 4 generated subpartitions
                    // gives its line then 'SUBPARTITIONS 4', while one with a single generated
                    // subpartition gives only its line.
                    if (isGenerated) {
                        // 系统生成的子分区只输出子分区数量, 数量大于1时才输出SUBPARTITIONS
                        int itemSize = subPartItems.size();
                        if (itemSize > 1) {
                            sb.append("\n\t\t").append("SUBPARTITIONS ").append(itemSize);
                        }
                        if (iter.hasNext()) {
                            sb.append(",");
                        }
                        continue nextPartition;
                    }
                    // Each named subpartition is formatted with the subpartition format, its
                    // wrapped name and its own high value; a comma goes after every item except
                    // the last in the list.
                    String subPartName = wrap(subPartItem.getSubPartitionName());
                    sb.append("\n\t\t");
                    sb.append(String.format(subPartFormat, subPartName, subPartItem.getHighValue()));
                    if (subIter.hasNext()) {
                        sb.append(",");
                    }
                }
                sb.append("\n\t").append(")");
            }

            /* 构建分区语法的"," */
            if (iter.hasNext()) {
                sb.append(",");
            }
        }
        return sb.append("\n").append(")");
    }

    /**
     * 构建非复合分区的语法
     *
     * @param partitionType 分区类型
     */
    protected StringBuilder buildNonCompositePartitionGrammar(String partitionType) throws UnsupportedGrammarException {
        // Follows the same header, key and interval steps as the composite builder, then ends with
        // a flat partition list instead of subpartition text.
        StringBuilder sb = new StringBuilder();
        sb.append("\n").append("PARTITION BY ").append(partitionType);
        if ("REFERENCE".equals(partitionType)) {
            // REFERENCE partitioning returns right after the constraint name, with no keys,
            // interval or partition list.
            return sb.append(enclose(getRefPtnConstraintName()));
        }
        // 当前表分区以原始表达式的方式定义
        if (StringUtils.isNotBlank(getTablePartitionExpression())) {
            // 分区表达式必须用括号()包含
            sb.append(enclose(getTablePartitionExpression()));
        } else {
            // 当前表的分区是以字段方式定义
            Integer partitioningKeyCount = getPartitioningKeyCount();
            if (partitioningKeyCount != null && partitioningKeyCount > 0) {
                sb.append(joinColumns(getTablePartitionColumns()));
            }
        }

        // 字段的interval定义
        String interval = getInterval();
        // 只有范围分区允许interval定义
        if ("RANGE".equals(partitionType) && StringUtils.isNotBlank(interval)) {
            sb.append(buildIntervalExpr(partitionType, interval));
        }

        // 存在分区语法
        Collection<OracleTablePartitionItem> tablePartitions = getTablePartitions();
        // With no partition rows the clause ends after the header, keys and interval, e.g.
        // 'PARTITION BY HASH' plus its key list, with no parenthesized list.
        if (CollectionUtils.isEmpty(tablePartitions)) {
            return sb;
        }

        // 构建分区语法
        String partFormat = getTablePartTemplateMapping().get(partitionType);
        sb.append("\n").append("(");
        Iterator<OracleTablePartitionItem> iter = tablePartitions.iterator();
        while (iter.hasNext()) {
            OracleTablePartitionItem partItem = iter.next();
            sb.append("\n\t");
            String highValue = partItem.getHighValue();
            String partName = wrap(partItem.getPartitionName());
            // When an item has no high value, the format receives only the wrapped name, so the
            // format for that type must work with one argument for such rows; otherwise it
            // receives the name and the high value.
            if (highValue == null) {
                sb.append(String.format(partFormat, partName));
            } else {
                sb.append(String.format(partFormat, partName, highValue));
            }
            if (iter.hasNext()) {
                sb.append(",");
            }
        }
        return sb.append("\n").append(")");
    }

    /**
     * @return 拼接分区键
     */
    public StringBuilder joinPartColumns() {
        // Goes through joinColumns, so it throws IllegalArgumentException when no partition key
        // columns have been added.
        return joinColumns(getTablePartitionColumns());
    }

    /**
     * @return 拼接子分区键
     */
    public StringBuilder joinSubPartColumns() {
        return joinColumns(getTableSubPartitionColumns());
    }

    /**
     * 拼接指定的字段名称
     *
     * @param cols 目标
     */
    protected StringBuilder joinColumns(Collection<OracleTablePartitionColumn> cols) {
        // An empty column collection is rejected with an IllegalArgumentException naming the
        // source object, rather than producing an empty key list.
        if (CollectionUtils.isEmpty(cols)) {
            throw new IllegalArgumentException("Table partition columns is null. Object: " + getOriginSchemaObjectName());
        }
        // Expression columns are written as given; other columns go through wrapAndCase with the
        // columnCase option. The parts are joined with ', ' in collection order and passed to
        // enclose. Example: a plain column ID and an expression column TRUNC(D) give enclose
        // applied to the wrapped ID followed by ', TRUNC(D)'.
        return enclose(
            cols.stream().map(e ->
                (e.isExpression) ? e.getColumnName() : wrapAndCase(e.getColumnName(), "columnCase")
            ).collect(Collectors.joining(", "))
        );
    }

    /**
     * Returns the field's own list, not a copy; partitions are added through it, and its order is
     * the order of the generated partition list.
     */
    public Collection<OracleTablePartitionItem> getTablePartitions() {
        return tablePartitions;
    }

    public Collection<OracleTablePartitionColumn> getTablePartitionColumns() {
        return tablePartitionColumns;
    }

    public String getTablePartitionExpression() {
        return tablePartitionExpression;
    }

    /**
     * A non-blank expression takes precedence over the key columns and key count in both builders.
     */
    public void setTablePartitionExpression(String tablePartitionExpression) {
        this.tablePartitionExpression = tablePartitionExpression;
    }

    public Collection<OracleTablePartitionColumn> getTableSubPartitionColumns() {
        return tableSubPartitionColumns;
    }

    public String getTableSubPartitionExpression() {
        return tableSubPartitionExpression;
    }

    /**
     * A blank value is treated like null, and the subpartition key columns are used instead.
     */
    public void setTableSubPartitionExpression(String tableSubPartitionExpression) {
        this.tableSubPartitionExpression = tableSubPartitionExpression;
    }

    public Collection<OracleTablePartitionTemplate> getTablePartitionTemplates() {
        return tablePartitionTemplates;
    }

    /**
     * Keys are partition names as returned by getPartitionName. The LinkedHashMap keeps insertion
     * order, and checkWithTemplate walks the values in that order.
     */
    public Map<String, List<OracleTablePartitionItem>> getTableSubPartitionMapping() {
        return tableSubPartitionMapping;
    }

    public String getPartitioningType() {
        return partitioningType;
    }

    public void setPartitioningType(String partitioningType) {
        this.partitioningType = partitioningType;
    }

    /**
     * Read by isComposite, where null or NONE means no subpartitioning, and translated through
     * getPartTypeMapping in the composite builder.
     */
    public String getSubPartitioningType() {
        return subPartitioningType;
    }

    public void setSubPartitioningType(String subPartitioningType) {
        this.subPartitioningType = subPartitioningType;
    }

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

    /**
     * Switches the key column list on and off in both builders: null or zero leaves it out, even
     * if columns are present.
     */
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDefTablespaceName() {
        return defTablespaceName;
    }

    public void setDefTablespaceName(String defTablespaceName) {
        this.defTablespaceName = defTablespaceName;
    }

    public Integer getDefPctFree() {
        return defPctFree;
    }

    public void setDefPctFree(Integer defPctFree) {
        this.defPctFree = defPctFree;
    }

    public Integer getDefPctUsed() {
        return defPctUsed;
    }

    public void setDefPctUsed(Integer defPctUsed) {
        this.defPctUsed = defPctUsed;
    }

    public Integer getDefIniTrans() {
        return defIniTrans;
    }

    public void setDefIniTrans(Integer defIniTrans) {
        this.defIniTrans = defIniTrans;
    }

    public Integer getDefMaxTrans() {
        return defMaxTrans;
    }

    public void setDefMaxTrans(Integer defMaxTrans) {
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

    public Integer getDefFreeLists() {
        return defFreeLists;
    }

    public void setDefFreeLists(Integer defFreeLists) {
        this.defFreeLists = defFreeLists;
    }

    public Integer getDefFreeListGroups() {
        return defFreeListGroups;
    }

    public void setDefFreeListGroups(Integer defFreeListGroups) {
        this.defFreeListGroups = defFreeListGroups;
    }

    public String getDefLogging() {
        return defLogging;
    }

    public void setDefLogging(String defLogging) {
        this.defLogging = defLogging;
    }

    public String getDefCompression() {
        return defCompression;
    }

    public void setDefCompression(String defCompression) {
        this.defCompression = defCompression;
    }

    public String getDefCompressFor() {
        return defCompressFor;
    }

    public void setDefCompressFor(String defCompressFor) {
        this.defCompressFor = defCompressFor;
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

    /**
     * Written only for REFERENCE partitioning, in place of an expression or key columns.
     */
    public String getRefPtnConstraintName() {
        return refPtnConstraintName;
    }

    public void setRefPtnConstraintName(String refPtnConstraintName) {
        this.refPtnConstraintName = refPtnConstraintName;
    }

    /**
     * Used only when the partition type is RANGE and the text is non-blank.
     */
    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public String getIsNested() {
        return isNested;
    }

    public void setIsNested(String isNested) {
        this.isNested = isNested;
    }

    public String getDefSegmentCreation() {
        return defSegmentCreation;
    }

    public void setDefSegmentCreation(String defSegmentCreation) {
        this.defSegmentCreation = defSegmentCreation;
    }

    /**
     * 表分区的子项信息
     */
    public static class OracleTablePartitionItem {
        private String tableName;

        private String composite;

        /**
         * Written as the partition's name, and used unwrapped as the key into the owner's
         * subpartition mapping.
         */
        private String partitionName;

        private Integer subPartitionCount;

        /**
         * Set on rows that describe a subpartition; the per-partition builder writes it for each
         * subpartition that is not generated.
         */
        private String subPartitionName;

        /**
         * Written as the partition or subpartition bound; getUniformHighValue derives a quoted,
         * comma-joined form from it.
         */
        private String highValue;

        private Integer highValueLength;

        /**
         * A non-negative position alone decides equality and hash code; a null or negative one
         * falls back to name plus position.
         */
        private Integer partitionPosition;

        private String tablespaceName;

        private Integer pctFree;

        private Integer pctUsed;

        private Integer iniTrans;

        private Integer maxTrans;

        private Integer initialExtent;

        private Integer nextExtent;

        private Integer minExtent;

        private Integer maxExtent;

        private Integer maxSize;

        private Integer pctIncrease;

        private Integer freeLists;

        private Integer freeListGroups;

        private String logging;

        private String compression;

        private String compressFor;

        private Integer numRows;

        private Integer blocks;

        private Integer emptyBlocks;

        private Integer avgSpace;

        private Integer chainCnt;

        private Integer avgRowLen;

        private Integer sampleSize;

        private Date lastAnalyzed;

        private String bufferPool;

        private String flashCache;

        private String cellFlashCache;

        private String globalStats;

        private String userStats;

        private String isNested;

        private String parentTablePartition;

        private String interval;

        private String segmentCreated;

        /**
         * Only the exact value Y marks a subpartition as generated, and then only outside
         * OceanBase types.
         */
        private String generated;

        /**
         * 获取通用的{@code HIGH_VALUE}格式
         */
        public String getUniformHighValue() {
            // A null high value yields the fixed text 'High value is null' instead of a quoted
            // list.
            if (this.getHighValue() == null) {
                return "High value is null";
            }
            // Splits on every comma, trims each part, and adds single quotes unless the part
            // already starts and ends with one, then rejoins with ',' and no spaces. Example: "10,
            // 'A'" becomes "'10','A'". A comma inside a quoted literal is also a split point.
            return Arrays.stream(this.getHighValue().split(",")).filter(e -> (e != null)).map(e -> {
                e = e.trim();
                if (e.startsWith("'") && e.endsWith("'")) {
                    return e;   // 已经包含单引号
                }
                return ("'" + e + "'");
            }).collect(Collectors.joining(","));
        }

        /**
         * Agrees with equals: items with the same non-negative position hash alike whatever their
         * names, and unpositioned items hash by name and position.
         */
        @Override
        public int hashCode() {
            // 分区位置有效时只按分区位置计算
            if (partitionPosition != null && partitionPosition >= 0) {
                return Objects.hash(partitionPosition);
            }
            return Objects.hash(partitionName, partitionPosition);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            // Requires the exact same class, so an instance of a subclass never equals a plain
            // item.
            if (getClass() != obj.getClass()) {
                return false;
            }
            OracleTablePartitionItem other = (OracleTablePartitionItem) obj;
            // 分区位置无效时同时比较分区名称
            if (this.partitionPosition == null || this.partitionPosition < 0) {
                // With a null or negative position on this side, both name and position must
                // match; for example, two unpositioned items named P1 are equal, while P1 and P2
                // are not.
                return Objects.deepEquals(other.partitionName, this.partitionName)
                    && Objects.deepEquals(other.partitionPosition, this.partitionPosition);
            }
            return Objects.deepEquals(other.partitionPosition, this.partitionPosition);
        }

        public String getTableName() {
            return tableName;
        }

        public void setTableName(String tableName) {
            this.tableName = tableName;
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

        public String getTablespaceName() {
            return tablespaceName;
        }

        public void setTablespaceName(String tablespaceName) {
            this.tablespaceName = tablespaceName;
        }

        public Integer getPctFree() {
            return pctFree;
        }

        public void setPctFree(Integer pctFree) {
            this.pctFree = pctFree;
        }

        public Integer getPctUsed() {
            return pctUsed;
        }

        public void setPctUsed(Integer pctUsed) {
            this.pctUsed = pctUsed;
        }

        public Integer getIniTrans() {
            return iniTrans;
        }

        public void setIniTrans(Integer iniTrans) {
            this.iniTrans = iniTrans;
        }

        public Integer getMaxTrans() {
            return maxTrans;
        }

        public void setMaxTrans(Integer maxTrans) {
            this.maxTrans = maxTrans;
        }

        public Integer getInitialExtent() {
            return initialExtent;
        }

        public void setInitialExtent(Integer initialExtent) {
            this.initialExtent = initialExtent;
        }

        public Integer getNextExtent() {
            return nextExtent;
        }

        public void setNextExtent(Integer nextExtent) {
            this.nextExtent = nextExtent;
        }

        public Integer getMinExtent() {
            return minExtent;
        }

        public void setMinExtent(Integer minExtent) {
            this.minExtent = minExtent;
        }

        public Integer getMaxExtent() {
            return maxExtent;
        }

        public void setMaxExtent(Integer maxExtent) {
            this.maxExtent = maxExtent;
        }

        public Integer getMaxSize() {
            return maxSize;
        }

        public void setMaxSize(Integer maxSize) {
            this.maxSize = maxSize;
        }

        public Integer getPctIncrease() {
            return pctIncrease;
        }

        public void setPctIncrease(Integer pctIncrease) {
            this.pctIncrease = pctIncrease;
        }

        public Integer getFreeLists() {
            return freeLists;
        }

        public void setFreeLists(Integer freeLists) {
            this.freeLists = freeLists;
        }

        public Integer getFreeListGroups() {
            return freeListGroups;
        }

        public void setFreeListGroups(Integer freeListGroups) {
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

        public String getCompressFor() {
            return compressFor;
        }

        public void setCompressFor(String compressFor) {
            this.compressFor = compressFor;
        }

        public Integer getNumRows() {
            return numRows;
        }

        public void setNumRows(Integer numRows) {
            this.numRows = numRows;
        }

        public Integer getBlocks() {
            return blocks;
        }

        public void setBlocks(Integer blocks) {
            this.blocks = blocks;
        }

        public Integer getEmptyBlocks() {
            return emptyBlocks;
        }

        public void setEmptyBlocks(Integer emptyBlocks) {
            this.emptyBlocks = emptyBlocks;
        }

        public Integer getAvgSpace() {
            return avgSpace;
        }

        public void setAvgSpace(Integer avgSpace) {
            this.avgSpace = avgSpace;
        }

        public Integer getChainCnt() {
            return chainCnt;
        }

        public void setChainCnt(Integer chainCnt) {
            this.chainCnt = chainCnt;
        }

        public Integer getAvgRowLen() {
            return avgRowLen;
        }

        public void setAvgRowLen(Integer avgRowLen) {
            this.avgRowLen = avgRowLen;
        }

        public Integer getSampleSize() {
            return sampleSize;
        }

        public void setSampleSize(Integer sampleSize) {
            this.sampleSize = sampleSize;
        }

        public Date getLastAnalyzed() {
            return lastAnalyzed;
        }

        public void setLastAnalyzed(Date lastAnalyzed) {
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

        public String getGlobalStats() {
            return globalStats;
        }

        public void setGlobalStats(String globalStats) {
            this.globalStats = globalStats;
        }

        public String getUserStats() {
            return userStats;
        }

        public void setUserStats(String userStats) {
            this.userStats = userStats;
        }

        public String getIsNested() {
            return isNested;
        }

        public void setIsNested(String isNested) {
            this.isNested = isNested;
        }

        public String getParentTablePartition() {
            return parentTablePartition;
        }

        public void setParentTablePartition(String parentTablePartition) {
            this.parentTablePartition = parentTablePartition;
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

        public String getGenerated() {
            return generated;
        }

        public void setGenerated(String generated) {
            this.generated = generated;
        }
    }

    /**
     * 子分区模板信息
     */
    public static class OracleTablePartitionTemplate {
        private String subPartitionName;

        private Integer subPartitionPosition;

        private String tablespaceName;

        /**
         * Written as the bound of a SUBPARTITION TEMPLATE row next to the wrapped
         * subPartitionName; the builders above read no other template field.
         */
        private String highBound;

        private String compression;

        private String indexing;

        private String readOnly;

        public String getSubPartitionName() {
            return subPartitionName;
        }

        public void setSubPartitionName(String subPartitionName) {
            this.subPartitionName = subPartitionName;
        }

        public Integer getSubPartitionPosition() {
            return subPartitionPosition;
        }

        public void setSubPartitionPosition(Integer subPartitionPosition) {
            this.subPartitionPosition = subPartitionPosition;
        }

        public String getTablespaceName() {
            return tablespaceName;
        }

        public void setTablespaceName(String tablespaceName) {
            this.tablespaceName = tablespaceName;
        }

        public String getHighBound() {
            return highBound;
        }

        public void setHighBound(String highBound) {
            this.highBound = highBound;
        }

        public String getCompression() {
            return compression;
        }

        public void setCompression(String compression) {
            this.compression = compression;
        }

        public String getIndexing() {
            return indexing;
        }

        public void setIndexing(String indexing) {
            this.indexing = indexing;
        }

        public String getReadOnly() {
            return readOnly;
        }

        public void setReadOnly(String readOnly) {
            this.readOnly = readOnly;
        }
    }

    /**
     * 表分区字段信息
     */
    public static class OracleTablePartitionColumn {
        private String name;

        private String objectType;

        private String columnName;

        private Integer columnPosition;

        private Integer collatedColumnId;

        /**
         * When true, joinColumns writes columnName as given instead of wrapping and casing it.
         */
        private boolean isExpression;

        /**
         * Leaves isExpression false, so the name is treated as a plain column and wrapped when
         * joined.
         */
        public OracleTablePartitionColumn(String columnName) {
            this.columnName = columnName;
        }

        public OracleTablePartitionColumn() {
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

        public Integer getCollatedColumnId() {
            return collatedColumnId;
        }

        public void setCollatedColumnId(Integer collatedColumnId) {
            this.collatedColumnId = collatedColumnId;
        }

        public boolean isExpression() {
            return isExpression;
        }

        public void setExpression(boolean expression) {
            isExpression = expression;
        }
    }

}
