/*
 * Describes the second partition level of a table group for TableGroupPartition to render.
 * Sub-partitions come either from template entries or from per-partition item lists keyed by
 * partition position. buildGrammar writes template entries once as a SUBPARTITION TEMPLATE block.
 * TableGroupPartition reads the item lists through getSubPartitionItemMapping when there is no
 * template. Whether templates exist decides the layout, and the column count decides whether a
 * second level exists at all.
 */
package com.veldevel.obtools.dbdiff.model.ob;

import com.veldevel.obtools.common.utils.CollectionUtils;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractTablePartition;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleTablePartition;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * 模块名称: 表组的子分区描述
 */
public class TableGroupSubPartition extends AbstractTablePartition {

    private String subPartitionType;

    private int subPartitionColumnNum;

    private int subPartitionCount;

    /**
     * Non-empty means the sub-partitions are defined by template; insertion order is the output
     * order.
     */
    private final Collection<AbstractOracleTablePartition.OracleTablePartitionTemplate> subPartitionTemplates; // 分区模板定义分区

    /**
     * Keyed by the position of the parent partition; the LinkedHashMap keeps insertion order.
     */
    private final Map<Integer, List<AbstractOracleTablePartition.OracleTablePartitionItem>> subPartitionItemMapping; // 子分区项映射


    public TableGroupSubPartition(AbstractSchema schema) {
        super(schema);
        this.subPartitionTemplates = new LinkedHashSet<>();
        this.subPartitionItemMapping = new LinkedHashMap<>();
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        // Without templates nothing is written here, because the parent then lists the
        // sub-partitions under each partition.
        if (this.isDefinedByTemplate()) {
            String subPartFormat = this.getSubPartFormat();
            StringBuilder sb = new StringBuilder(512);
            sb.append("\nSUBPARTITION TEMPLATE (");
            Iterator<AbstractOracleTablePartition.OracleTablePartitionTemplate> iter = this.getSubPartitionTemplates().iterator();
            while (iter.hasNext()) {
                AbstractOracleTablePartition.OracleTablePartitionTemplate subPartTemplate = iter.next();
                String subPartName = this.wrap(subPartTemplate.getSubPartitionName());
                sb.append("\n\t");
                // Each entry is formatted from its quoted name and high bound. Example: two
                // entries a and b give "\nSUBPARTITION TEMPLATE (\n\t<a>,\n\t<b>\n)".
                sb.append(String.format(subPartFormat, subPartName, subPartTemplate.getHighBound()));
                if (iter.hasNext()) {
                    sb.append(",");
                }
            }
            return sb.append("\n)");
        }
        return new StringBuilder(0);
    }

    @Override
    public String getQuotaCharacter() {
        DbType dbType = super.getDbType();
        if (dbType != null && dbType.isMySqlType()) {
            return "`";
        }
        return super.getQuotaCharacter();
    }

    public boolean isDefinedByTemplate() {
        // Template entries alone decide the layout, whatever the item mapping holds.
        return CollectionUtils.isNotEmpty(this.getSubPartitionTemplates());
    }

    public boolean isValid() {
        // A column count of 0, the int default, means no second level; TableGroupPartition then
        // writes partitions only.
        return this.getSubPartitionColumnNum() > 0;
    }

    public String getJdbcFieldName() {
        if ("LIST".equals(this.getSubPartitionType()) || "LIST COLUMNS".equals(this.getSubPartitionType())) {
            // List types read sub_part_list_val; every other type, including null, reads
            // sub_part_high_bound_val.
            return "sub_part_list_val";
        }
        return "sub_part_high_bound_val";
    }

    /**
     * Works like the partition-level format lookup, but uses the sub-partition template mapping.
     * For OBORACLE_21, LIST COLUMNS falls back to the LIST template.
     */
    public String getSubPartFormat() {
        // 当为LIST COLUMNS 时候要根据 VERSION 进行输出(2.x 输出为LIST(...) 3.x 输出为LIST COLUMNS(...))
        if (DbType.OBORACLE_21.getType().equals(this.getDbType().getType()) &&
                "LIST COLUMNS".equals(this.getSubPartitionType())) {
            return super.getTableSubPartTemplateMapping().get("LIST");
        }
        return super.getTableSubPartTemplateMapping().get(this.getSubPartitionType());
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTablePartition other) {
        if (!(other instanceof TableGroupSubPartition)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        // todo 比较分区表
        return null;
    }

    public String getSubPartitionType() {
        return subPartitionType;
    }

    public void setSubPartitionType(String subPartitionType) {
        this.subPartitionType = subPartitionType;
    }

    public int getSubPartitionColumnNum() {
        return subPartitionColumnNum;
    }

    public void setSubPartitionColumnNum(int subPartitionColumnNum) {
        this.subPartitionColumnNum = subPartitionColumnNum;
    }

    public int getSubPartitionCount() {
        return subPartitionCount;
    }

    public void setSubPartitionCount(int subPartitionCount) {
        this.subPartitionCount = subPartitionCount;
    }

    public Collection<AbstractOracleTablePartition.OracleTablePartitionTemplate> getSubPartitionTemplates() {
        return subPartitionTemplates;
    }

    public Map<Integer, List<AbstractOracleTablePartition.OracleTablePartitionItem>> getSubPartitionItemMapping() {
        return subPartitionItemMapping;
    }
}
