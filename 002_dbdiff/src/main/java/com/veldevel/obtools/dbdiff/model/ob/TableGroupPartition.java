/*
 * Models how a table group is partitioned and renders it as a PARTITION BY clause, optionally
 * followed by a SUBPARTITION BY clause built with the owned TableGroupSubPartition. buildGrammar
 * is the entry point. For OBORACLE_21 it first rewrites LIST and RANGE type names into their
 * COLUMNS form. It then picks one of three layouts: partitions only, sub-partitions from a
 * template, or sub-partitions listed under each partition. Partition items keep insertion order
 * and are formatted through templates from the base class's mapping, with names passed through
 * wrap. The sub-partition side supplies its own format, its template entries and a map from
 * partition position to sub-partition items.
 */
package com.veldevel.obtools.dbdiff.model.ob;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractTablePartition;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleTablePartition;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * 模块名称: 表组的分区描述
 */
public class TableGroupPartition extends AbstractTablePartition {

    private String partitionType;

    private int partitionColumnNum;

    private int partitionCount;

    /**
     * Null, or a column count of 0, means the table group has a single partition level.
     */
    private TableGroupSubPartition tableGroupSubPartition; // 表组子分区描述

    /**
     * A LinkedHashSet keeps the order in which items were added, which is the order partitions
     * appear in the DDL; an item equal to one already held is not added again.
     */
    private final Collection<AbstractOracleTablePartition.OracleTablePartitionItem> partitionItems; // 分区项

    public TableGroupPartition(AbstractSchema schema) {
        super(schema);
        this.partitionItems = new LinkedHashSet<>();
    }

    /**
     * 分区构建DDL语句
     */
    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        // A partition column count of 0 means no partitioning, so no clause is written at all.
        if (!this.isValid()) {
            return new StringBuilder(0);
        }
        // Runs before the type is read because, for OBORACLE_21, it rewrites LIST or RANGE into
        // the COLUMNS form and stores that in the field. This changes the column-count check
        // below, so calling buildGrammar mutates the object.
        this.resolvePartType(this);
        String partType = this.getPartitionType();
        StringBuilder sb = new StringBuilder(512);
        sb.append("\nPARTITION BY ").append(partType);
        // 是否为KEY、LIST COLUMNS 或者 RANGE COLUMNS
        boolean isKey = "KEY".equals(partType);
        boolean isListColumns = "LIST COLUMNS".equals(partType);
        boolean isRangeColumns = "RANGE COLUMNS".equals(partType);
        // Only these types are followed by the column count. Example: RANGE COLUMNS over 2 columns
        // gives "\nPARTITION BY RANGE COLUMNS 2".
        if (isKey || isListColumns || isRangeColumns ) {
            sb.append(" ")
                    .append(this.getPartitionColumnNum());
        }

        TableGroupSubPartition subPartition = this.getTableGroupSubPartition();
        // A missing sub-partition, or one whose column count is 0, falls back to the single-level
        // layout.
        if (subPartition == null || !subPartition.isValid()) {
            // 没有子分区
            return sb.append(this.buildPartitionDescription());
        }
        // 如果分区有效, 则说明存在二级分区
        this.resolvePartType(subPartition);
        // The sub-partition type was normalized just before this, so for OBORACLE_21 this line
        // writes the COLUMNS form.
        sb.append("\nSUBPARTITION BY ").append(subPartition.getSubPartitionType());
        // When template entries exist, the partitions are listed once and the template applies to
        // each of them; otherwise every partition lists its own sub-partitions.
        if (this.getTableGroupSubPartition().isDefinedByTemplate()) {
            // 子分区由模板定义
            return sb.append(this.buildSubPartitionWithinTemplate());
        }
        // 无模板
        return sb.append(this.buildSubPartitionWithoutTemplate());
    }

    /**
     * 兼容2.x构造语句中的分区类型, 设置为COLUMNS形式
     */
    private void resolvePartType(AbstractTablePartition partition) {
        // Requires a db type to be set. For any type other than OBORACLE_21 the type names are
        // left exactly as read.
        if (!DbType.OBORACLE_21.getType().equals(this.getDbType().getType())) {
            return;
        }
        // LIST 类型为 LIST COLUMNS 类型，否则会出现问题, RANGE 同理
        if (partition instanceof TableGroupPartition) {
            TableGroupPartition part = (TableGroupPartition) partition;
            // LIST becomes LIST COLUMNS and RANGE becomes RANGE COLUMNS. HASH, KEY and names
            // already in COLUMNS form are untouched, so a second call changes nothing. Other
            // AbstractTablePartition subclasses are ignored.
            if ("LIST".equals(part.getPartitionType())) {
                part.setPartitionType("LIST COLUMNS");
            } else if ("RANGE".equals(part.getPartitionType())) {
                part.setPartitionType("RANGE COLUMNS");
            }
        } else if (partition instanceof TableGroupSubPartition) {
            TableGroupSubPartition subPart = (TableGroupSubPartition) partition;
            if ("LIST".equals(subPart.getSubPartitionType())) {
                subPart.setSubPartitionType("LIST COLUMNS");
            } else if ("RANGE".equals(subPart.getSubPartitionType())) {
                subPart.setSubPartitionType("RANGE COLUMNS");
            }
        }
    }

    /**
     * 构造分区描述
     */
    private StringBuilder buildPartitionDescription() {
        String partType = this.getPartitionType();
        // 是否为KEY 或 HASH
        boolean isKey = "KEY".equals(partType);
        boolean isHash = "HASH".equals(partType);
        StringBuilder sb = new StringBuilder(512);
        // KEY and HASH only state a count and list no items. Example: HASH with a count of 4 gives
        // "\nPARTITIONS 4".
        if (isKey || isHash ) {
            sb.append("\nPARTITIONS ")
                    .append(this.getPartitionCount());
        }

        // 是否为LIST、LIST COLUMNS、RANGE 或 RANGE COLUMNS
        boolean isList = "LIST".equals(partType);
        boolean isRange = "RANGE".equals(partType);
        boolean isListColumns = "LIST COLUMNS".equals(partType);
        boolean isRangeColumns = "RANGE COLUMNS".equals(partType);
        // List and range types enumerate every item inside parentheses. A type in neither group,
        // including a null type, produces an empty builder.
        if (isList || isListColumns || isRange || isRangeColumns ) {
            // The format is applied with String.format to the quoted name and then the item's high
            // value.
            String partFormat = this.getPartFormat();
            sb.append("\n(");
            Iterator<AbstractOracleTablePartition.OracleTablePartitionItem> iter = this.getPartitionItems().iterator();
            while (iter.hasNext()) {
                sb.append("\n\t");
                AbstractOracleTablePartition.OracleTablePartitionItem partItem = iter.next();
                String partName = this.wrap(partItem.getPartitionName());
                sb.append(String.format(partFormat, partName, partItem.getHighValue()));
                // A comma goes only between items, so the last item has none; with no items the
                // result is "\n(\n)".
                if (iter.hasNext()) {
                    sb.append(",");
                }
            }
            sb.append("\n)");
        }
        return sb;
    }

    /**
     * 二级分区模板构造DDL语句
     */
    private StringBuilder buildSubPartitionWithinTemplate() throws UnsupportedGrammarException {
        TableGroupSubPartition subPartition = this.getTableGroupSubPartition();
        String subPartType = subPartition.getSubPartitionType();
        StringBuilder sb = new StringBuilder(512);

        // 是否为KEY、LIST COLUMNS或者RANGE COLUMNS
        boolean isKey = "KEY".equals(subPartType);
        boolean isHash = "HASH".equals(subPartType);
        boolean isListColumns = "LIST COLUMNS".equals(subPartType);
        boolean isRangeColumns = "RANGE COLUMNS".equals(subPartType);
        // The sub-partition column count follows the type for KEY, LIST COLUMNS and RANGE COLUMNS,
        // and also when isNewFeatureFrom32x returns true.
        if (isKey || isListColumns || isRangeColumns || this.isNewFeatureFrom32x()) {
            sb.append(" ")
                    .append(subPartition.getSubPartitionColumnNum());
        }
        // Hash-style sub-partitions state only a count. Every other type writes the SUBPARTITION
        // TEMPLATE block built by the sub-partition.
        if (isKey || isHash) {
            sb.append(" SUBPARTITIONS ")
                    .append(subPartition.getSubPartitionCount());
        } else {
            sb.append(subPartition.buildGrammar());
        }
        // The partition list comes after the sub-partition part, so the template covers each
        // partition listed there.
        return sb.append(this.buildPartitionDescription());
    }

    /**
     * 二级分区不存在模板时构造DDL语句
     */
    private StringBuilder buildSubPartitionWithoutTemplate() throws UnsupportedGrammarException {
        TableGroupSubPartition subPartition = this.getTableGroupSubPartition();
        String subPartType = subPartition.getSubPartitionType();
        StringBuilder sb = new StringBuilder(512);
        // 是否为KEY、LIST COLUMNS或者RANGE COLUMNS
        boolean isKey = "KEY".equals(subPartType);
        boolean isListColumns = "LIST COLUMNS".equals(subPartType);
        boolean isRangeColumns = "RANGE COLUMNS".equals(subPartType);
        if (isKey || isListColumns || isRangeColumns || this.isNewFeatureFrom32x()) {
            sb.append(" ")
                    .append(subPartition.getSubPartitionColumnNum());
        }
        // 逐个构造分区及其子分区
        sb.append("\n(");
        String partFormat = this.getPartFormat();
        String subPartFormat = subPartition.getSubPartFormat();
        // Maps each partition's position to its sub-partition items. The lookup below uses
        // getPartitionPosition, so every listed partition needs an entry.
        Map<Integer, List<AbstractOracleTablePartition.OracleTablePartitionItem>> map = subPartition.getSubPartitionItemMapping();
        Iterator<AbstractOracleTablePartition.OracleTablePartitionItem> iter = this.getPartitionItems().iterator();
        while (iter.hasNext()) {
            AbstractOracleTablePartition.OracleTablePartitionItem partItem = iter.next();
            String partName = this.wrap(partItem.getPartitionName());
            int partId = partItem.getPartitionPosition();
            // Example: a partition p0 with sub-partitions sp0 and sp1 renders as
            // "\n\t<p0>\n\t(\n\t\t<sp0>,\n\t\t<sp1>\n\t)", followed by a comma if another
            // partition comes after it.
            sb.append("\n\t");
            sb.append(String.format(partFormat, partName, partItem.getHighValue()));
            sb.append("\n\t(");
            Iterator<AbstractOracleTablePartition.OracleTablePartitionItem> siter = map.get(partId).iterator();
            while (siter.hasNext()) {
                AbstractOracleTablePartition.OracleTablePartitionItem subPartItem = siter.next();
                String subPartName = this.wrap(subPartItem.getPartitionName());
                sb.append("\n\t\t");
                sb.append(String.format(subPartFormat, subPartName, subPartItem.getHighValue()));
                if (siter.hasNext()) {
                    sb.append(",");
                }
            }
            sb.append("\n\t)");

            if (iter.hasNext()) {
                sb.append(",");
            }
        }
        return sb.append("\n)");
    }

    /**
     * MySQL模式下使用反引号
     */
    @Override
    public String getQuotaCharacter() {
        // MySQL-type databases get backticks. Any other type, or no type at all, uses the base
        // class's quote character.
        DbType dbType = super.getDbType();
        if (dbType != null && dbType.isMySqlType()) {
            return "`";
        }
        return super.getQuotaCharacter();
    }

    /**
     * 到此已经认为很有可能存在分区, 仅仅只需要判定是否存在分区
     */
    public boolean isValid() {
        // The column count is the only test; the type and the items are not checked.
        return this.getPartitionColumnNum() > 0;
    }

    /**
     * 是否为3.2.x新特性(非模板的HASH二级分区)
     */
    public boolean isNewFeatureFrom32x() {
        TableGroupSubPartition subPartition = this.getTableGroupSubPartition();
        // True only when the db type equals OBORACLE_322, OBORACLE_322.isPriorFrom accepts it, the
        // sub-partition type is HASH and no template entries exist. A sub-partition must be set
        // before calling this.
        boolean isNewFeature = DbType.OBORACLE_322.getType().equals(this.getDbType().getType());
        isNewFeature = isNewFeature && DbType.OBORACLE_322.isPriorFrom(this.getDbType());
        isNewFeature = isNewFeature & "HASH".equals(subPartition.getSubPartitionType());
        return isNewFeature && !subPartition.isDefinedByTemplate();
    }

    /**
     * 分区, 不同的类型使用不同的字段名称
     * PARTITION_TYPE 为 LIST 或者 LIST COLUMNS 时, 取 part_list_val
     * PARTITION_TYPE 不为 LIST 或者 LIST COLUMNS 时, 取 part_high_bound_val
     */
    public String getJdbcFieldName() {
        // Names the result column that holds the bound. List types read part_list_val; everything
        // else, including a null type, reads part_high_bound_val.
        if ("LIST".equals(this.getPartitionType()) || "LIST COLUMNS".equals(this.getPartitionType())) {
            return "part_list_val";
        }
        return "part_high_bound_val";
    }

    /**
     * For OBORACLE_21, a LIST COLUMNS partition is rendered with the LIST template. Every other
     * case looks up the template under its own type name.
     */
    public String getPartFormat() {
        // 当为LIST COLUMNS 时候要根据 VERSION 进行输出(2.x 输出为LIST(...) 3.x 输出为LIST COLUMNS(...))
        if (DbType.OBORACLE_21.getType().equals(this.getDbType().getType()) &&
                "LIST COLUMNS".equals(this.getPartitionType())) {
            return super.getTablePartTemplateMapping().get("LIST");
        }
        return super.getTablePartTemplateMapping().get(this.getPartitionType());
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTablePartition other) {
        // Only another TableGroupPartition is accepted; any other partition class raises
        // UnmatchedObjectTypeException.
        if (!(other instanceof TableGroupPartition)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        // todo 比较分区表
        return null;
    }

    public String getPartitionType() {
        return partitionType;
    }

    public void setPartitionType(String partitionType) {
        this.partitionType = partitionType;
    }

    public int getPartitionColumnNum() {
        return partitionColumnNum;
    }

    public void setPartitionColumnNum(int partitionColumnNum) {
        this.partitionColumnNum = partitionColumnNum;
    }

    public int getPartitionCount() {
        return partitionCount;
    }

    public void setPartitionCount(int partitionCount) {
        this.partitionCount = partitionCount;
    }

    public TableGroupSubPartition getTableGroupSubPartition() {
        return tableGroupSubPartition;
    }

    public void setTableGroupSubPartition(TableGroupSubPartition tableGroupSubPartition) {
        this.tableGroupSubPartition = tableGroupSubPartition;
    }

    public Collection<AbstractOracleTablePartition.OracleTablePartitionItem> getPartitionItems() {
        return partitionItems;
    }

}
