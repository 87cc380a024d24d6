/*
 * Renders the partitioning tail of a PolarX CREATE TABLE statement. buildGrammar chooses by table
 * type: SINGLE, BROADCAST, or, for any other type, a PARTITION BY clause built from the mapped
 * method, the expression and the partition items. HASH and KEY methods get only a partition count,
 * and other methods list each partition through a per-method format template.
 */
package com.veldevel.obtools.dbdiff.model.polarx;

import com.veldevel.obtools.common.utils.CollectionUtils;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractTablePartition;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlTablePartition;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PolarXTablePartition extends AbstractMySqlTablePartition {

    /**
     * 表的类型 0：单表；1：广播表；2：分布式表
     */
    private Integer partitionTableType;

    public PolarXTablePartition(PolarXSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        Integer partitionTableType = getPartitionTableType();
        // partitionTableType must be set before rendering, since it is unboxed for these
        // comparisons. Type 0 gives SINGLE and 1 gives BROADCAST; any other value, such as 2, is
        // treated as partitioned.
        if (partitionTableType == 0) {
            sb.append("\n").append("SINGLE");
        } else if (partitionTableType == 1) {
            sb.append("\n").append("BROADCAST");
        } else {
            // The raw method is translated through the part type mapping and checked by
            // checkPartitionMethod before any text is built.
            String partitionMethod = getPartTypeMapping().get(getPartitionMethod());
            checkPartitionMethod(partitionMethod);
            sb.append(buildPartitionGrammar(partitionMethod));
        }
        return sb;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTablePartition that) {
        return null;
    }

    @Override
    public boolean isCompositePartitioned() {
        return false;
    }

    @Override
    protected void appendOptions(StringBuilder sb, MySqlPartitionItem partItem) {

    }

    private StringBuilder buildPartitionGrammar(String partitionMethod) {
        StringBuilder sb = new StringBuilder();
        Collection<MySqlPartitionItem> partitionItems = getTablePartitions();
        // With no partition items there is no PARTITION BY clause at all, even for a distributed
        // table.
        if (CollectionUtils.isEmpty(partitionItems)) {
            return sb;
        }
        sb.append("\n").append("PARTITION BY ").append(partitionMethod);
        sb.append(enclose(getPartitionExpression()));
        // HASH 和 KEY 分区不需要指定具体分区
        boolean isKeyHashPartMethod = "KEY".equals(partitionMethod);
        isKeyHashPartMethod |= "HASH".equals(partitionMethod);
        // For example, HASH with 4 items renders PARTITION BY HASH, the enclosed expression, then
        // PARTITIONS 4. With one item, a fresh builder is returned, so the PARTITION BY text is
        // dropped too.
        if (isKeyHashPartMethod) {
            // 只有一个分区时不输出分区子句
            if (partitionItems.size() < 2) {
                return new StringBuilder();
            }
            return sb.append(" PARTITIONS ").append(partitionItems.size());
        }

        sb.append("\n").append("(");
        Map<String, String> partFormatMap = super.getTablePartTemplateMapping();
        // LIST is given the LIST COLUMNS template, so both methods format partitions alike; this
        // writes into the map that getTablePartTemplateMapping returns.
        partFormatMap.put("LIST", partFormatMap.get("LIST COLUMNS"));
        Iterator<MySqlPartitionItem> iter = getTablePartitions().iterator();
        while(iter.hasNext()) {
            MySqlPartitionItem partItem = iter.next();
            sb.append("\n\t");
            String partFormat = partFormatMap.get(partitionMethod);
            String partName = wrap(partItem.getPartitionName());
            String partDesc = partItem.getPartitionDescription();
            // The template receives the wrapped partition name first and the partition description
            // second.
            sb.append(String.format(partFormat, partName, partDesc));
            appendOptions(sb, partItem);
            if (iter.hasNext()) {
                sb.append(",");
            }
        }
        return sb.append("\n").append(")");
    }

    public Integer getPartitionTableType() {
        return partitionTableType;
    }

    public void setPartitionTableType(Integer partitionTableType) {
        this.partitionTableType = partitionTableType;
    }
}
