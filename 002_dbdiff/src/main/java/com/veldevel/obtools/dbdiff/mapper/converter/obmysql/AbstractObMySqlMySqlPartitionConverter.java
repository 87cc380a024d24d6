/*
 * Converts an ObMySql14xTablePartition into a MySql56TablePartition and drops the parts the target
 * cannot carry, recording each drop as a DISCARD warning through ChangeUtils. When a method other
 * than KEY has a blank expression, the whole partition definition is dropped and null is returned,
 * so callers must handle a null result. Subpartitioning is kept only for a composite source whose
 * pair of methods is listed in PARTITION_SUBPARTITION_MAP. In every other case the first-level
 * partitioning is returned without subpartitions.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.obmysql;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56Schema;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56TablePartition;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xTablePartition;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractObMySqlMySqlPartitionConverter<S, D> extends AbstractRuleBasedConverter<S, D> {
    public AbstractObMySqlMySqlPartitionConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    /**
     * Maps each first-level method that may be subpartitioned to the subpartition methods allowed
     * under it; all four keys share one fixed-size list of HASH and KEY, and a method that is
     * absent, such as HASH, allows no subpartitions.
     */
    private static final Map<String, List<String>> PARTITION_SUBPARTITION_MAP;

    static {
        PARTITION_SUBPARTITION_MAP = new HashMap<>();
        List<String> subpartitions = Arrays.asList("HASH", "KEY");
        PARTITION_SUBPARTITION_MAP.put("RANGE", subpartitions);
        PARTITION_SUBPARTITION_MAP.put("RANGE COLUMNS", subpartitions);
        PARTITION_SUBPARTITION_MAP.put("LIST", subpartitions);
        PARTITION_SUBPARTITION_MAP.put("LIST COLUMNS", subpartitions);
    }

    protected MySql56TablePartition convertInternal(ObMySql14xTablePartition source) {
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();
        MySql56Schema schema = new MySql56Schema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());

        MySql56TablePartition target = new MySql56TablePartition(schema);
        target.setObjectName(source.getObjectName());

        String partitionMethod = source.getPartitionMethod();
        String partitionExpr = source.getPartitionExpression();

        // 如果分区方法不是KEY且分区表达式为空, 则丢弃分区定义
        if (StringUtils.isNotBlank(partitionMethod) && !"KEY".equals(partitionMethod) && StringUtils.isBlank(partitionExpr)) {
            ChangeUtils.warn(ObjectType.TABLE, target.getSimpleObjectName(), ChangeInfo.ChangeType.DISCARD,
                             "PARTITION BY " + partitionMethod + "(" + partitionExpr + ") -> [NULL]");
            return null;
        }

        // Reached when the method is blank, is KEY, or has an expression, so KEY with a blank
        // expression is kept, and a blank method is copied through as-is.
        target.setPartitionMethod(partitionMethod);
        target.setPartitionExpression(partitionExpr);
        target.getTablePartitions().addAll(source.getTablePartitions());

        String subPartitionMethod = source.getSubPartitionMethod();
        String subPartitionExpr = source.getSubPartitionExpression();
        // Composite needs all three conditions; for example, method HASH with expression "id" at
        // part level 1 is not composite even if the source also reports a subpartition method.
        boolean isCompositePartition = StringUtils.isNotBlank(subPartitionMethod) && StringUtils.isNotBlank(subPartitionExpr) && source.getPartLevel() > 1;
        if (!isCompositePartition) {
            // The warning is logged only when a subpartition expression exists, so a subpartition
            // method with a blank expression is dropped without a record.
            if (StringUtils.isNotBlank(subPartitionExpr)) {
                ChangeUtils.warn(ObjectType.TABLE, target.getSimpleObjectName(), ChangeInfo.ChangeType.DISCARD,
                                 "SUBPARTITION BY " + subPartitionMethod + "(" + subPartitionExpr + ") -> [NULL]");
            }
            return target;
        }

        // For example, RANGE with LIST is dropped because LIST is not in RANGE's list, and HASH
        // with KEY is dropped because HASH is not a key; the first-level partitioning is still
        // returned.
        if (!PARTITION_SUBPARTITION_MAP.containsKey(partitionMethod) || !PARTITION_SUBPARTITION_MAP.get(partitionMethod).contains(subPartitionMethod)) {
            // 如果分区方法不在映射中或子分区方法不是要求的子分区方法（如RANGE分区的子分区方法为LIST），则丢弃子分区定义
            ChangeUtils.warn(ObjectType.TABLE, target.getSimpleObjectName(), ChangeInfo.ChangeType.DISCARD,
                             "SUBPARTITION BY " + subPartitionMethod + "(" + subPartitionExpr + ") -> [NULL]");
            return target;
        }

        // Subpartition fields, count and mapping are copied only after both the composite check
        // and the method-pair check have passed.
        target.setSubPartitionMethod(subPartitionMethod);
        target.setSubPartitionExpression(subPartitionExpr);
        target.setSubPartNum(source.getSubPartNum());
        target.getTableSubPartitionMapping().putAll(source.getTableSubPartitionMapping());
        return target;
    }

}
