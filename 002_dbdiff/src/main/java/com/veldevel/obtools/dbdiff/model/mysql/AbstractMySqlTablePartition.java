/*
 * Models a MySQL table's partitioning and renders it as a PARTITION BY clause. buildGrammar maps
 * the stored method names and rejects methods outside the supported set. It then writes either a
 * single-level clause from tablePartitions or a composite one that also reads
 * tableSubPartitionMapping, which is keyed by each first-level partition's ordinal position as a
 * string. KEY and HASH methods are written as a partition count instead of a list of named
 * partitions, and subclasses add per-partition options through appendOptions. The column helpers
 * parse the partition expressions against columnSet to list the physical columns they refer to.
 */
package com.veldevel.obtools.dbdiff.model.mysql;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.veldevel.obtools.common.utils.CollectionUtils;
import com.veldevel.obtools.common.utils.MapUtils;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.constants.ConvertCode;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractTablePartition;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xTable;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleTablePartition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class AbstractMySqlTablePartition extends AbstractTablePartition {

    /**
     * Upper-case method names accepted by checkPartitionMethod; any other name, including a null
     * mapped name, raises UnsupportedGrammarException.
     */
    private static final Set<String> SUPPORTED_PARTITION_METHODS;

    static {
        // 'LIST', 'RANGE', 'KEY', 'HASH', 'LIST COLUMNS', 'RANGE COLUMNS', 'LINEAR KEY', 'LINEAR HASH'
        SUPPORTED_PARTITION_METHODS = Sets.newHashSet();
        SUPPORTED_PARTITION_METHODS.add("KEY");
        SUPPORTED_PARTITION_METHODS.add("LINEAR KEY");
        SUPPORTED_PARTITION_METHODS.add("HASH");
        SUPPORTED_PARTITION_METHODS.add("LINEAR HASH");
        SUPPORTED_PARTITION_METHODS.add("LIST");
        SUPPORTED_PARTITION_METHODS.add("LIST COLUMNS");
        SUPPORTED_PARTITION_METHODS.add("RANGE");
        SUPPORTED_PARTITION_METHODS.add("RANGE COLUMNS");
    }

    /**
     * 一级分区详情
     */
    private final Collection<MySqlPartitionItem> tablePartitions = new LinkedHashSet<>();
    /**
     * 二级分区详情
     */
    private final Map<String, List<MySqlPartitionItem>> tableSubPartitionMapping = new LinkedHashMap<>();
    /**
     * 分区类型
     */
    private String partitionMethod;
    /**
     * 分区字段
     */
    private String partitionExpression;
    /**
     * 子分区类型
     */
    private String subPartitionMethod;
    /**
     * 子分区字段
     */
    private String subPartitionExpression;
    /**
     * 子分区个数
     */
    private int subPartNum;
    /**
     * 表所包含的字段
     */
    private Set<String> columnSet;

    public AbstractMySqlTablePartition(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public String getQuotaCharacter() {
        return "`";
    }


    /**
     * Selects between the single-level and composite paths in buildGrammar.
     */
    public abstract boolean isCompositePartitioned();

    /**
     * The first-level method is checked before the composite decision, so an unsupported method
     * fails even for composite tables. The subpartition method is always mapped but is checked
     * only on the composite path.
     */
    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();

        // 分区类型
        String partitionMethod = getPartTypeMapping().get(getPartitionMethod());
        // 校验支不支持这种分区类型
        checkPartitionMethod(partitionMethod);

        boolean isCompositePartitioned = isCompositePartitioned();
        String subPartitionMethod = super.getPartTypeMapping().get(getSubPartitionMethod());
        // 是否是复合分区或者说是子分区
        if (isCompositePartitioned) {
            // 校验子分区类型支不支持
            checkPartitionMethod(subPartitionMethod);
            return sb.append(this.buildCompositePartitionGrammar(partitionMethod, subPartitionMethod));
        }

        return buildPartitionGrammar(partitionMethod);
    }

    /**
     * 构建一级分区语句
     *
     * @param partitionMethod 分区类型
     * @return 分区语句
     */
    private StringBuilder buildPartitionGrammar(String partitionMethod) {
        StringBuilder sb = new StringBuilder();
        Collection<MySqlPartitionItem> partitionItems = getTablePartitions();
        // With no partitions there is no clause at all, so the caller appends an empty builder.
        if (CollectionUtils.isEmpty(partitionItems)) {
            return sb;
        }

        sb.append("\n").append("PARTITION BY ").append(partitionMethod);
        // 追加分区列表
        sb.append(this.enclose(this.getPartitionExpression()));

        // For KEY and HASH methods the partitions are only counted; for example, four items give "
        // PARTITIONS 4" after the enclosed expression.
        boolean isKeyHashPartMethod = "KEY".equals(partitionMethod);
        isKeyHashPartMethod |= "LINEAR KEY".equals(partitionMethod);
        isKeyHashPartMethod |= "HASH".equals(partitionMethod);
        isKeyHashPartMethod |= "LINEAR HASH".equals(partitionMethod);
        // hash和key单独处理
        if (isKeyHashPartMethod) {
            // One partition or fewer returns a fresh empty builder, which drops the whole clause,
            // including the PARTITION BY header already written to sb.
            if (partitionItems.size() < 2) {
                return new StringBuilder();
            }
            return sb.append(" PARTITIONS ").append(partitionItems.size());
        }

        sb.append("\n").append("(");
        Map<String, String> partFormatMap = super.getTablePartTemplateMapping();
        // LIST reuses the LIST COLUMNS template, so both methods format the partition name and
        // description the same way.
        partFormatMap.put("LIST", partFormatMap.get("LIST COLUMNS"));
        Iterator<MySqlPartitionItem> iter = tablePartitions.iterator();
        while (iter.hasNext()) {
            MySqlPartitionItem partItem = iter.next();
            sb.append("\n\t");
            // Each template takes two arguments in order: the wrapped partition name and the raw
            // partition description.
            String partFormat = partFormatMap.get(partitionMethod);
            String partName = wrap(partItem.getPartitionName());
            String partDesc = partItem.getPartitionDescription();
            sb.append(String.format(partFormat, partName, partDesc));
            // 追加分区选项
            appendOptions(sb, partItem);
            // Commas go only between items and never after the last one.
            if (iter.hasNext()) {
                sb.append(",");
            }
        }
        return sb.append("\n").append(")");
    }

    /**
     * Composite form. The first-level header comes first, then the subpartition header, then a
     * list of first-level partitions, each optionally followed by its own subpartition list. Both
     * methods come mapped and checked from buildGrammar.
     */
    private StringBuilder buildCompositePartitionGrammar(String partitionMethod, String subPartitionMethod) {
        Collection<MySqlPartitionItem> partitionItems = getTablePartitions();
        StringBuilder sb = new StringBuilder();
        if (CollectionUtils.isEmpty(partitionItems)) {
            return sb;
        }
        sb.append("\n").append("PARTITION BY ").append(partitionMethod);
        // 追加分区列表
        sb.append(this.enclose(this.getPartitionExpression()));

        boolean isKeyHashPartMethod = "KEY".equals(partitionMethod) ||
                "LINEAR KEY".equals(partitionMethod) ||
                "HASH".equals(partitionMethod) ||
                "LINEAR HASH".equals(partitionMethod);
        if (isKeyHashPartMethod) {
            // As on the single-level path, KEY or HASH with fewer than two partitions drops the
            // whole clause.
            if (partitionItems.size() < 2) {
                return new StringBuilder();
            }
            sb.append(" PARTITIONS ").append(partitionItems.size());
        }

        Map<String, List<MySqlPartitionItem>> subPartMap = this.getTableSubPartitionMapping();
        // With no subpartition entries the whole clause is dropped, not just its SUBPARTITION
        // part, even though the table is treated as composite.
        if (MapUtils.isEmpty(subPartMap)) {
            return new StringBuilder(0);
        }
        sb.append("\n").append("SUBPARTITION BY ").append(subPartitionMethod);
        sb.append(this.enclose(this.getSubPartitionExpression()));

        boolean isKeyHashSubPartMethod = "KEY".equals(subPartitionMethod) ||
                "LINEAR KEY".equals(subPartitionMethod) ||
                "HASH".equals(subPartitionMethod) ||
                "LINEAR HASH".equals(subPartitionMethod);

        int subPartNum = this.getSubPartNum();
        if (isKeyHashSubPartMethod) {
            sb.append("\n").append("SUBPARTITIONS ");
            // A stored count above one is used as it is. Otherwise the count is the size of the
            // first list in the mapping's insertion order; for example, subPartNum 0 and a first
            // list of 3 items give "SUBPARTITIONS 3".
            if (subPartNum > 1) {
                sb.append(subPartNum);
            } else {
                sb.append(subPartMap.values().iterator().next().size());
            }
        }

        sb.append("\n").append("(");
        Map<String, String> partFormatMap = super.getTablePartTemplateMapping();
        partFormatMap.put("LIST", partFormatMap.get("LIST COLUMNS"));
        String partFormat = partFormatMap.get(partitionMethod);

        Map<String, String> subPartFormatMap = super.getTableSubPartTemplateMapping();
        Iterator<MySqlPartitionItem> partIter = partitionItems.iterator();
        while (partIter.hasNext()) {
            MySqlPartitionItem partItem = partIter.next();
            String partName = partItem.getPartitionName();
            Integer partId = partItem.getPartitionOrdinalPosition();
            // Partitions without an ordinal position are skipped entirely, because the position is
            // the key for their subpartition list.
            if (partId == null) {
                continue;
            }
            sb.append("\n\t");
            // 一级分区
            sb.append(String.format(partFormat, wrap(partName), partItem.getPartitionDescription()));

            // 二级分区
            List<MySqlPartitionItem> subPartItems = subPartMap.get(partId.toString());
            // With a KEY or HASH subpartition method, or when this partition has no subpartitions,
            // only the partition's own options are written; named subpartition lists appear only
            // for the other methods.
            if (isKeyHashSubPartMethod || CollectionUtils.isEmpty(subPartItems)) {
                appendOptions(sb, partItem);
            } else {
                sb.append("\n\t").append("(");
                Iterator<MySqlPartitionItem> subPartIter = subPartItems.iterator();
                while (subPartIter.hasNext()) {
                    MySqlPartitionItem subPartItem = subPartIter.next();
                    // Subpartition templates also take a wrapped name and a description, here read
                    // from the subpartition item's own name and description.
                    String subPartFormat = subPartFormatMap.get(subPartitionMethod);
                    String subPartName = wrap(subPartItem.getSubPartitionName());
                    String subPartDesc = subPartItem.getPartitionDescription();
                    sb.append("\n\t\t");
                    sb.append(String.format(subPartFormat, subPartName, subPartDesc));
                    // These options come from the subpartition item, not from its parent
                    // partition.
                    appendOptions(sb, subPartItem);
                    if (subPartIter.hasNext()) {
                        sb.append(",");
                    }
                }
                sb.append("\n\t").append(")");
            }
            if (partIter.hasNext()) {
                sb.append(",");
            }
        }
        return sb.append("\n").append(")");
    }

    protected abstract void appendOptions(StringBuilder sb, MySqlPartitionItem partItem);

    /**
     * 对分区的字段名进行拆分，排除多余的字段；
     * Mysql 中用来解析字段的方式，和 ob22x 一致，这里因此直接复用解析方式
     */
    public Collection<AbstractOracleTablePartition.OracleTablePartitionColumn> parsePartitionColumns(String expr) {
        // A blank expression yields an empty list, which joinColumns turns into an exception.
        if (StringUtils.isBlank(expr)) {
            return Lists.newArrayList();
        }
        // 删除 ` 和 字段别名双引号号
        expr = expr.replaceAll("[`\"]", "").trim();
        // Parsing sees the expression only after backticks and double quotes are stripped and it
        // is trimmed; for example "`a` + `b`" is passed on as "a + b", together with columnSet.
        Collection<String> columnNames = ObOracle22xTable.parseGenerateExpr(expr, getColumnSet());
        // 拼装成 TablePartitionColumn
        int index = 1;
        List<AbstractOracleTablePartition.OracleTablePartitionColumn> partitionColumns = new ArrayList<>();
        for (String physicalColumnName : columnNames) {
            AbstractOracleTablePartition.OracleTablePartitionColumn column = new AbstractOracleTablePartition.OracleTablePartitionColumn();
            // Every column carries this partition object's name, and positions count from 1 in the
            // order the parser returned the names.
            column.setName(this.getObjectName());
            column.setColumnName(physicalColumnName);
            column.setColumnPosition(index++);
            partitionColumns.add(column);
        }
        return partitionColumns;
    }

    public StringBuilder joinPartColumns() {
        return joinColumns(this.getPartitionExpression());
    }

    public StringBuilder joinSubPartColumns() {
        return joinColumns(this.getSubPartitionExpression());
    }

    /**
     * Renders the parsed columns as a comma-separated list through enclose, wrapping plain column
     * names and leaving expressions verbatim. A blank expression, or one that yields no columns,
     * raises IllegalArgumentException naming the object.
     */
    public StringBuilder joinColumns(String expr) {
        Collection<AbstractOracleTablePartition.OracleTablePartitionColumn> cols = parsePartitionColumns(expr);
        if (CollectionUtils.isEmpty(cols)) {
            throw new IllegalArgumentException("Table partition columns is null. Object: "
                    + this.getOriginSchemaObjectName());
        }
        return this.enclose(cols.stream().map(e -> e.isExpression() ? e.getColumnName() : wrap(e.getColumnName()))
                .collect(Collectors.joining(", ")));
    }

    /**
     * Parses again on every call and caches nothing, so the result follows later changes to the
     * expression or to columnSet.
     */
    public Collection<AbstractOracleTablePartition.OracleTablePartitionColumn> getTablePartitionColumns() {
        return parsePartitionColumns(this.getPartitionExpression());
    }

    public Collection<AbstractOracleTablePartition.OracleTablePartitionColumn> getTableSubPartitionColumns() {
        return parsePartitionColumns(this.getSubPartitionExpression());
    }

    /**
     * The name is upper-cased with Locale.ROOT before the lookup, so "range columns" passes, while
     * an empty or null name fails.
     */
    protected void checkPartitionMethod(String partitionMethod) throws UnsupportedGrammarException {
        if (StringUtils.isEmpty(partitionMethod) ||
                !SUPPORTED_PARTITION_METHODS.contains(partitionMethod.toUpperCase(Locale.ROOT))) {
            throw new UnsupportedGrammarException(ConvertCode.MysqlUnsupportedCode.PARTITION_METHOD_NOT_SUPPORT,
                    this.getOriginSchemaObjectName(),
                    "The table partition type: " + partitionMethod + " is unsupported");
        }
    }

    public Collection<MySqlPartitionItem> getTablePartitions() {
        return tablePartitions;
    }

    public Map<String, List<MySqlPartitionItem>> getTableSubPartitionMapping() {
        return tableSubPartitionMapping;
    }

    public String getPartitionMethod() {
        return partitionMethod;
    }

    public void setPartitionMethod(String partitionMethod) {
        this.partitionMethod = partitionMethod;
    }

    public String getPartitionExpression() {
        return partitionExpression;
    }

    public void setPartitionExpression(String partitionExpression) {
        this.partitionExpression = partitionExpression;
    }

    public String getSubPartitionMethod() {
        return subPartitionMethod;
    }

    public void setSubPartitionMethod(String subPartitionMethod) {
        this.subPartitionMethod = subPartitionMethod;
    }

    public String getSubPartitionExpression() {
        return subPartitionExpression;
    }

    public void setSubPartitionExpression(String subPartitionExpression) {
        this.subPartitionExpression = subPartitionExpression;
    }

    public int getSubPartNum() {
        return subPartNum;
    }

    public void setSubPartNum(int subPartNum) {
        this.subPartNum = subPartNum;
    }

    public Set<String> getColumnSet() {
        return columnSet;
    }

    public void setColumnSet(Set<String> columnSet) {
        this.columnSet = columnSet;
    }

    /**
     * One row of partition metadata, used both for the first-level entries in tablePartitions and
     * for the entries in the subpartition lists.
     */
    public static class MySqlPartitionItem {

        /**
         * 分区名称
         */
        private String partitionName;
        /**
         * 子分区名称
         */
        private String subPartitionName;
        /**
         * 分区顺序号
         */
        private Integer partitionOrdinalPosition;
        /**
         * 子分区顺序号
         */
        private Integer subPartitionOrdinalPosition;
        /**
         * 分区限制条件，如 VALUES LESS THAN、VALUES IN 的取值
         */
        private String partitionDescription;
        /**
         * 分区注释
         */
        private String partitionComment;
        /**
         * 表空间名字
         */
        private String tablespaceName;

        /**
         * Equality and hashing use the same six fields and leave out tablespaceName, so items that
         * differ only in tablespace collapse into one entry in the LinkedHashSet of partitions.
         */
        @Override
        public int hashCode() {
            return Objects.hash(this.getPartitionName(),
                    this.getPartitionOrdinalPosition(),
                    this.getSubPartitionName(),
                    this.getSubPartitionOrdinalPosition(),
                    this.getPartitionDescription(),
                    this.getPartitionComment());
        }

        @Override
        public boolean equals(Object obj) {
            // instanceof also rejects null, so equals(null) returns false before any cast.
            if (!(obj instanceof MySqlPartitionItem)) {
                return false;
            }
            MySqlPartitionItem other = (MySqlPartitionItem) obj;
            return Objects.equals(this.getPartitionName(), other.getPartitionName())
                    && Objects.equals(this.getPartitionOrdinalPosition(), other.getPartitionOrdinalPosition())
                    && Objects.equals(this.getSubPartitionName(), other.getSubPartitionName())
                    && Objects.equals(this.getSubPartitionOrdinalPosition(), other.getSubPartitionOrdinalPosition())
                    && Objects.equals(this.getPartitionDescription(), other.getPartitionDescription())
                    && Objects.equals(this.getPartitionComment(), other.getPartitionComment());
        }

        public String getPartitionName() {
            return partitionName;
        }

        public void setPartitionName(String partitionName) {
            this.partitionName = partitionName;
        }

        public String getSubPartitionName() {
            return subPartitionName;
        }

        public void setSubPartitionName(String subPartitionName) {
            this.subPartitionName = subPartitionName;
        }

        public Integer getPartitionOrdinalPosition() {
            return partitionOrdinalPosition;
        }

        public void setPartitionOrdinalPosition(Integer partitionOrdinalPosition) {
            this.partitionOrdinalPosition = partitionOrdinalPosition;
        }

        public Integer getSubPartitionOrdinalPosition() {
            return subPartitionOrdinalPosition;
        }

        public void setSubPartitionOrdinalPosition(Integer subPartitionOrdinalPosition) {
            this.subPartitionOrdinalPosition = subPartitionOrdinalPosition;
        }

        public String getPartitionDescription() {
            return partitionDescription;
        }

        public void setPartitionDescription(String partitionDescription) {
            this.partitionDescription = partitionDescription;
        }

        public String getPartitionComment() {
            return partitionComment;
        }

        public void setPartitionComment(String partitionComment) {
            this.partitionComment = partitionComment;
        }

        public String getTablespaceName() {
            return tablespaceName;
        }

        public void setTablespaceName(String tablespaceName) {
            this.tablespaceName = tablespaceName;
        }
    }
}
