/*
 * Maps a MySQL table partition definition onto an OceanBase Oracle 2.2x partition model, for
 * subclasses bound to one MySQL version. convertInternal builds its own schema and target. If a
 * partition or sub-partition method has no expression, it logs a DISCARD warning and returns null.
 * Otherwise it fills the types from PARTITION_TYPE_MAP, the key columns from parsePartColumns, and
 * one Oracle item for each MySQL partition row. Sub-partition details are not copied; their
 * presence only sets a template count.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.mysql;

import com.google.common.collect.Lists;
import com.veldevel.obtools.common.utils.CollectionUtils;
import com.veldevel.obtools.common.utils.MapUtils;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlTablePartition;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xSchema;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xTablePartition;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleTablePartition;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * MySQL -> OceanBase Oracle分区表转换
 *
 */
public abstract class AbstractMySqlObOracle22xPartitionConverter<S, D> extends AbstractRuleBasedConverter<S, D> {

    /**
     * Maps a MySQL partition method to an Oracle partitioning type: KEY and the LINEAR variants
     * fold into HASH, and the COLUMNS variants into plain LIST or RANGE. A method that is not in
     * the map, or is null, gives null from get, so the target type stays null.
     */
    private final static Map<String, String> PARTITION_TYPE_MAP;

    static {
        PARTITION_TYPE_MAP = new HashMap<>();
        PARTITION_TYPE_MAP.put("HASH", "HASH");
        PARTITION_TYPE_MAP.put("LIST", "LIST");
        PARTITION_TYPE_MAP.put("RANGE", "RANGE");
        PARTITION_TYPE_MAP.put("KEY", "HASH");
        PARTITION_TYPE_MAP.put("LINEAR KEY", "HASH");
        PARTITION_TYPE_MAP.put("LINEAR HASH", "HASH");
        PARTITION_TYPE_MAP.put("LIST COLUMNS", "LIST");
        PARTITION_TYPE_MAP.put("RANGE COLUMNS", "RANGE");
    }

    public AbstractMySqlObOracle22xPartitionConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    /**
     * 执行转换逻辑
     *
     * @param source 源对象
     * @return 转换后对象
     */
    protected ObOracle22xTablePartition convertInternal(AbstractMySqlTablePartition source) {
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();
        // Each call builds its own schema from the source's global settings, db type and schema
        // name; the origin db type is copied separately on the next line.
        ObOracle22xSchema schema = new ObOracle22xSchema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());
        ObOracle22xTablePartition target = new ObOracle22xTablePartition(schema);
        target.setObjectName(source.getObjectName());

        // 分区方式
        String partitionMethod = source.getPartitionMethod();
        String partitionExpr = source.getPartitionExpression();
        // A partition method without an expression cannot be turned into key columns, so the whole
        // partition is dropped: a DISCARD warning is logged and null is returned instead of a
        // target. A blank method passes this check and goes on with a null type and no keys.
        if (StringUtils.isNotBlank(partitionMethod) && StringUtils.isBlank(partitionExpr)) {
            ChangeUtils.warn(
                ObjectType.TABLE
                , target.getSchemaObjectName()
                , ChangeInfo.ChangeType.DISCARD
                , "PARTITION BY " + partitionMethod + "(" + partitionExpr + ") -> [NULL]"
            );
            return null;
        }

        // 子分区方式
        String subPartitionMethod = source.getSubPartitionMethod();
        String subPartitionExpr = source.getSubPartitionExpression();
        // The same rule applies to sub-partitions. It runs after the partition check, so a table
        // that fails both logs only the partition warning.
        if (StringUtils.isNotBlank(subPartitionMethod) && StringUtils.isBlank(subPartitionExpr)) {
            ChangeUtils.warn(
                ObjectType.TABLE
                , target.getSchemaObjectName()
                , ChangeInfo.ChangeType.DISCARD
                , "SUBPARTITION BY " + subPartitionMethod + "(" + subPartitionExpr + ") -> [NULL]"
            );
            return null;
        }

        // 分区类型
        target.setPartitioningType(PARTITION_TYPE_MAP.get(partitionMethod));
        target.setSubPartitioningType(PARTITION_TYPE_MAP.get(subPartitionMethod));

        // 分区键
        target.getTablePartitionColumns().addAll(this.parsePartColumns(source, partitionExpr));
        // The count is read from the target's column list after adding, so a blank expression,
        // which adds nothing, leaves it at the list's prior size.
        target.setPartitioningKeyCount(target.getTablePartitionColumns().size());

        // 子分区键
        target.getTableSubPartitionColumns().addAll(this.parsePartColumns(source, subPartitionExpr));
        target.setSubPartitioningKeyCount(target.getTableSubPartitionColumns().size());

        // 分区明细
        Collection<AbstractMySqlTablePartition.MySqlPartitionItem> tablePartitions = source.getTablePartitions();
        // The count is the number of MySQL partition rows. Each row becomes one Oracle item whose
        // high value is the MySQL partition description text, taken as is.
        target.setPartitionCount(tablePartitions.size());
        if (CollectionUtils.isNotEmpty(tablePartitions)) {
            for (AbstractMySqlTablePartition.MySqlPartitionItem item : tablePartitions) {
                AbstractOracleTablePartition.OracleTablePartitionItem item2
                    = new AbstractOracleTablePartition.OracleTablePartitionItem();
                item2.setPartitionName(item.getPartitionName());
                item2.setPartitionPosition(item.getPartitionOrdinalPosition());
                item2.setHighValue(item.getPartitionDescription());
                target.getTablePartitions().add(item2);
            }
        }

        // 子分区明细: 存在子分区时仅记录子分区模板数量为1
        Map<String, List<AbstractMySqlTablePartition.MySqlPartitionItem>> subPartitonMap
            = source.getTableSubPartitionMapping();
        // The mapping's entries are not copied into the target, and their number does not change
        // the value set.
        if (MapUtils.isNotEmpty(subPartitonMap)) {
            target.setDefSubPartitionCount(1);
        }

        return target;
    }

    /**
     * 拆分分区/子分区表达式
     *
     * @param expr 分区表达式
     * @return 分区列
     */
    protected Collection<AbstractOracleTablePartition.OracleTablePartitionColumn> parsePartColumns(
        AbstractMySqlTablePartition source,
        String expr
    ) {
        // A blank expression, such as the sub-partition expression when there is no
        // sub-partitioning, gives an empty mutable list, so callers can addAll without a null
        // check.
        if (StringUtils.isBlank(expr)) {
            return Lists.newArrayList();
        }
        // 去除反引号和双引号: `ID`, `NAME` / "ID", "NAME"  ->  ID, NAME
        expr = expr.replaceAll("[`\"]", "").trim();

        Set<String> columnSet = source.getColumnSet();

        List<AbstractOracleTablePartition.OracleTablePartitionColumn> partitionColumns = new ArrayList<>();
        // Without a comma, the whole stripped expression is a single item.
        List<String> exprs = Lists.newArrayList(expr);
        // Example: "`ID`,`NAME`" becomes "ID,NAME", then ["ID", "NAME"] with positions 1 and 2.
        // The split happens on every comma, and each item is trimmed afterwards.
        if (expr.contains(",")) {
            exprs = Lists.newArrayList(expr.split(","));
        }
        // 不在表字段中的项视为表达式, 例如 TO_DAYS(TIME_STAMP)
        for (int i = 0; i < exprs.size(); i++) {
            AbstractOracleTablePartition.OracleTablePartitionColumn column
                = new AbstractOracleTablePartition.OracleTablePartitionColumn();
            // The name field holds the table's object name; the item text goes into the column
            // name.
            column.setName(source.getObjectName());
            expr = exprs.get(i).trim();
            column.setColumnName(expr);
            column.setColumnPosition(i + 1);
            // The item is checked by exact string match after trimming, and quotes were stripped
            // above, so `ID` matches a column ID and is not flagged as an expression.
            column.setExpression(!columnSet.contains(expr));

            partitionColumns.add(column);
        }

        return partitionColumns;
    }

}
