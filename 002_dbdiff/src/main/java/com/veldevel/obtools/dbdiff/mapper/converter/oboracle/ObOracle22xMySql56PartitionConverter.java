/*
 * Converts an ObOracle22xTablePartition into a MySql56TablePartition. convertByRule maps the
 * partition method through PARTITION_TYPE_MAP and copies every first-level partition, and returns
 * early for a non-composite table. For a composite table it attaches subpartitions from the
 * source's per-partition lists and from its subpartition templates. It then keeps the subpartition
 * method only if PARTITION_SUBPARTITION_MAP allows it under the converted partition method.
 * Renamed methods are logged with ChangeUtils.info, and a dropped subpartition method is logged
 * with ChangeUtils.warn.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.oboracle;

import com.veldevel.obtools.common.utils.CollectionUtils;
import com.veldevel.obtools.common.utils.MapUtils;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlTablePartition.MySqlPartitionItem;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56Schema;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56TablePartition;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xTablePartition;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleTablePartition.OracleTablePartitionItem;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleTablePartition.OracleTablePartitionTemplate;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * @describe ObOracle22x 转 MySql56 分区子分区转换器
 */
@Conversion(sourceDbType = DbType.OBORACLE_22, targetDbType = DbType.MYSQL_56)
public class ObOracle22xMySql56PartitionConverter extends AbstractRuleBasedConverter<ObOracle22xTablePartition, MySql56TablePartition> {
    /**
     * Lists the allowed subpartition methods, keyed by the first-level method after conversion;
     * all four keys share one fixed list of HASH and KEY.
     */
    private static final Map<String, List<String>> PARTITION_SUBPARTITION_MAP = new HashMap<>();

    /**
     * Maps Oracle partition methods to their MySQL names; methods not listed pass through
     * unchanged.
     */
    private static final Map<String, String> PARTITION_TYPE_MAP = new HashMap<>();

    static {
        PARTITION_TYPE_MAP.put("HASH", "KEY");
        PARTITION_TYPE_MAP.put("LIST", "LIST COLUMNS");
        PARTITION_TYPE_MAP.put("RANGE", "RANGE COLUMNS");
    }

    static {
        List<String> subpartitions = Arrays.asList("HASH", "KEY");
        PARTITION_SUBPARTITION_MAP.put("RANGE", subpartitions);
        PARTITION_SUBPARTITION_MAP.put("RANGE COLUMNS", subpartitions);
        PARTITION_SUBPARTITION_MAP.put("LIST", subpartitions);
        PARTITION_SUBPARTITION_MAP.put("LIST COLUMNS", subpartitions);
    }

    public ObOracle22xMySql56PartitionConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    @Override
    public MySql56TablePartition convertByRule(ObOracle22xTablePartition source) {
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();
        MySql56Schema schema = new MySql56Schema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());
        MySql56TablePartition target = new MySql56TablePartition(schema);
        target.setObjectName(source.getObjectName());
        boolean isComposite = source.isComposite();
        String objectName = target.getSimpleObjectName();
        String partitionType = source.getPartitioningType();
        String originPartitionType = partitionType;
        // Only mapped methods are renamed and logged. For example, RANGE becomes RANGE COLUMNS
        // with the message "PARTITION BY RANGE -> PARTITION BY RANGE COLUMNS"; an unmapped type is
        // kept as it is and logs nothing.
        partitionType = PARTITION_TYPE_MAP.getOrDefault(partitionType, partitionType);
        if (PARTITION_TYPE_MAP.containsKey(originPartitionType)) {
            ChangeUtils.info(ObjectType.TABLE, objectName, ChangeInfo.ChangeType.CONVERT
                    , "PARTITION BY " + originPartitionType + " -> PARTITION BY " + partitionType);
        }
        // Partition columns are wrapped in backticks and joined with commas in source order, so
        // REGION and ID give `REGION`,`ID`; no columns give an empty string.
        String partitionExpression = source.getTablePartitionColumns().stream().map(e -> "`" + e.getColumnName() + "`")
                .collect(Collectors.joining(","));
        target.setPartitionMethod(partitionType);
        target.setPartitionExpression(partitionExpression);
        // 分区项
        Collection<OracleTablePartitionItem> tablePartitions = source.getTablePartitions();
        // Each first-level partition keeps its name and position, and its high value becomes the
        // MySQL partition description.
        for (OracleTablePartitionItem sourceItem : tablePartitions) {
            MySqlPartitionItem targetItem = new MySqlPartitionItem();
            targetItem.setPartitionName(sourceItem.getPartitionName());
            targetItem.setPartitionOrdinalPosition(sourceItem.getPartitionPosition());
            targetItem.setPartitionDescription(sourceItem.getHighValue());
            target.getTablePartitions().add(targetItem);
        }

        // 非双层分区，不需要处理子分区
        if (!isComposite) {
            return target;
        }

        // 二级分区转换
        String subPartitionType = source.getSubPartitioningType();
        String originSubPartitionType = subPartitionType;
        // The subpartition method is mapped the same way, but whether it is kept is decided only
        // at the end, against PARTITION_SUBPARTITION_MAP.
        subPartitionType = PARTITION_TYPE_MAP.getOrDefault(subPartitionType, subPartitionType);
        Iterator<OracleTablePartitionItem> iter = tablePartitions.iterator();
        // oracle中，一级和二级分区是一种树状结构，并非横纵结构，所以无法利用双重循环依次转化，只能根据一级分区建立二级分区，而没有二级分区的情况单独处理
        Map<String, List<OracleTablePartitionItem>> tableSubPartitionMapping = source.getTableSubPartitionMapping();
        // An empty or null subpartition mapping skips the loop. Otherwise each first-level
        // partition is looked up by name, and partitions with a missing or empty list get no
        // entry.
        boolean isHasSubPartitions = MapUtils.isNotEmpty(tableSubPartitionMapping);
        while (isHasSubPartitions && iter.hasNext()) {
            OracleTablePartitionItem partItem = iter.next();
            String partName = partItem.getPartitionName();
            List<OracleTablePartitionItem> subPartItems = tableSubPartitionMapping.get(partName);
            if (CollectionUtils.isNotEmpty(subPartItems)) {
                List<MySqlPartitionItem> subPartitionItems = new ArrayList<>();
                for (OracleTablePartitionItem subPartItem : subPartItems) {
                    MySqlPartitionItem targetItem = new MySqlPartitionItem();
                    // The subpartition name is used for both the partition name and the
                    // subpartition name.
                    targetItem.setPartitionName(subPartItem.getSubPartitionName());
                    targetItem.setSubPartitionName(subPartItem.getSubPartitionName());
                    targetItem.setPartitionOrdinalPosition(subPartItem.getPartitionPosition());
                    targetItem.setPartitionDescription(subPartItem.getHighValue());
                    subPartitionItems.add(targetItem);
                }
                // Explicit subpartitions are keyed by the parent's position as a string, not by
                // its name; for example, the third partition's list goes under "3".
                String partId = String.valueOf(partItem.getPartitionPosition());
                target.getTableSubPartitionMapping().put(partId, subPartitionItems);
            }
        }

        // 模板转换
        Collection<OracleTablePartitionTemplate> partitionTemplates = source.getTablePartitionTemplates();
        if (CollectionUtils.isNotEmpty(partitionTemplates)) {
            // 模板子分区约定放在 -1 下
            for (OracleTablePartitionItem sourceItem : tablePartitions) {
                String partitionName = sourceItem.getPartitionName();
                List<MySqlPartitionItem> subPartitionItems = new ArrayList<>();
                for (OracleTablePartitionTemplate partitionTemplate : partitionTemplates) {
                    MySqlPartitionItem targetItem = new MySqlPartitionItem();
                    targetItem.setPartitionName(partitionName);
                    targetItem.setSubPartitionName(partitionTemplate.getSubPartitionName());
                    targetItem.setPartitionOrdinalPosition(partitionTemplate.getSubPartitionPosition());
                    targetItem.setPartitionDescription(partitionTemplate.getHighBound());
                    subPartitionItems.add(targetItem);
                }
                // All template subpartitions share key -1. Because putIfAbsent keeps the first
                // list stored there, later lists built in this loop are not stored, and an
                // existing -1 entry is never replaced.
                target.getTableSubPartitionMapping().putIfAbsent(String.valueOf(-1), subPartitionItems);
            }
            // 提示子分区模板已展开为子分区
            if (DbType.OBMYSQL_2271.isPrior(dbType)) {
                ChangeUtils.info(ObjectType.TABLE, objectName, ChangeInfo.ChangeType.CONVERT
                        , "SUBPARTITION TEMPLATE (...) -> SUBPARTITIONS " + partitionTemplates.size());
            }
        }
        String subPartitionExpression = source.getTableSubPartitionColumns().stream().map(e -> "`" + e.getColumnName() + "`")
                .collect(Collectors.joining(","));
        // Both the partition method and the subpartition method are compared in converted form.
        // RANGE with HASH becomes RANGE COLUMNS with KEY and is kept. RANGE with LIST becomes LIST
        // COLUMNS and is discarded, as is any subpartitioning under HASH, which converts to KEY
        // and has no entry.
        if (PARTITION_SUBPARTITION_MAP.containsKey(target.getPartitionMethod())
                && PARTITION_SUBPARTITION_MAP.get(target.getPartitionMethod()).contains(subPartitionType)) {
            target.setSubPartitionMethod(subPartitionType);
            target.setSubPartitionExpression(subPartitionExpression);
            if (PARTITION_TYPE_MAP.containsKey(originSubPartitionType)) {
                ChangeUtils.info(ObjectType.TABLE, objectName, ChangeInfo.ChangeType.CONVERT
                        , "SUBPARTITION BY " + originSubPartitionType + " -> SUBPARTITION BY " + subPartitionType);
            }
        } else {
            // On discard, the method and expression stay unset, but the subpartition items added
            // above remain in the mapping; the warning reads, for example, "SUBPARTITION BY LIST
            // COLUMNS(`CODE`) -> [NULL]".
            ChangeUtils.warn(ObjectType.TABLE, objectName, ChangeInfo.ChangeType.DISCARD
                    , "SUBPARTITION BY " + subPartitionType + "(" + subPartitionExpression + ")" + " -> [NULL]");
        }
        return target;
    }
}
