/*
 * Converts an Oracle 11g table partition description into an OceanBase MySQL-mode partition model.
 * convertByRule first maps the first-level method, column list and partitions, and a non-composite
 * table returns there at level 1. For composite tables it then fills the subpartition map, keyed
 * by partition position, from the explicit subpartition lists and, when templates exist, a shared
 * entry under key -1. It finishes by setting the level-2 method and columns. Each partition method
 * found in the method table is logged as renamed through ChangeUtils.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.oracle;

import com.veldevel.obtools.common.utils.CollectionUtils;
import com.veldevel.obtools.common.utils.MapUtils;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlTablePartition.MySqlPartitionItem;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xSchema;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xTablePartition;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleTablePartition.OracleTablePartitionItem;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleTablePartition.OracleTablePartitionTemplate;
import com.veldevel.obtools.dbdiff.model.oracle11g.Oracle11gTablePartition;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * @see Oracle11gTablePartition
 * @see ObMySql14xTablePartition
 */
@Conversion(sourceDbType = DbType.ORACLE_11GR2, targetDbType = DbType.OBMYSQL_14)
public class OracleObMySql14xPartitionConverter
        extends AbstractRuleBasedConverter<Oracle11gTablePartition, ObMySql14xTablePartition> {


    /**
     * Maps an Oracle partition method to the target method; methods not listed keep their own name
     * and are not reported.
     */
    private static final Map<String, String> PARTITION_TYPE_MAP = new HashMap<>();

    static {
        PARTITION_TYPE_MAP.put("HASH", "KEY");
        PARTITION_TYPE_MAP.put("LIST", "LIST COLUMNS");
        PARTITION_TYPE_MAP.put("RANGE", "RANGE COLUMNS");
    }

    public OracleObMySql14xPartitionConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    @Override
    public ObMySql14xTablePartition convertByRule(Oracle11gTablePartition source) {
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();
        ObMySql14xSchema schema = new ObMySql14xSchema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());
        ObMySql14xTablePartition target = new ObMySql14xTablePartition(schema);
        target.setObjectName(source.getObjectName());
        // 判断是否是二级分区
        boolean isComposite = source.isComposite();
        String objectName = target.getSchemaObjectName();

        // ********************* 设置一级分区 ********************* //
        String partitionType = source.getPartitioningType();
        String originPartitionType = partitionType;
        // For example, RANGE becomes RANGE COLUMNS and HASH becomes KEY.
        partitionType = PARTITION_TYPE_MAP.getOrDefault(partitionType, partitionType);
        if (PARTITION_TYPE_MAP.containsKey(originPartitionType)) {
            ChangeUtils.info(ObjectType.TABLE, objectName, ChangeInfo.ChangeType.CONVERT,
                    "PARTITION BY " + originPartitionType + " -> PARTITION BY " + partitionType);
        }
        // Columns are backquoted and comma-joined in source order: columns A and B give `A`,`B`,
        // and an empty list gives an empty string.
        String partitionExpression = source.getTablePartitionColumns().stream()
                .map(e -> "`" + e.getColumnName() + "`").collect(Collectors.joining(","));

        target.setPartitionMethod(partitionType);
        target.setPartitionExpression(partitionExpression);
        Collection<OracleTablePartitionItem> tablePartitions = source.getTablePartitions();
        // Each partition keeps its name and position, and its Oracle high value becomes the
        // partition description.
        for (OracleTablePartitionItem sourceItem : tablePartitions) {
            MySqlPartitionItem targetItem = new MySqlPartitionItem();
            targetItem.setPartitionName(sourceItem.getPartitionName());
            targetItem.setPartitionOrdinalPosition(sourceItem.getPartitionPosition());
            targetItem.setPartitionDescription(sourceItem.getHighValue());
            target.getTablePartitions().add(targetItem);
        }

        // The partition is not composite, set part_level to level_1
        if (!isComposite) {
            // Non-composite tables stop here, with no subpartition method, expression or map set.
            target.setPartLevel(ObMySql14xTablePartition.PART_LEVEL_1);
            return target;
        }

        // ********************* 设置二级分区 ********************* //
        String subPartitionType = source.getSubPartitioningType();
        String originSubPartitionType = subPartitionType;
        // The mapped type reaches the target only at the end, after the subpartition map is
        // filled.
        subPartitionType = PARTITION_TYPE_MAP.getOrDefault(subPartitionType, subPartitionType);

        // composite
        Iterator<OracleTablePartitionItem> iter = tablePartitions.iterator();
        Map<String, List<OracleTablePartitionItem>> tableSubPartitionMapping = source.getTableSubPartitionMapping();
        // With an empty or missing mapping the loop does not run, and only the template step can
        // fill the map.
        boolean isHasSubPartitions = MapUtils.isNotEmpty(tableSubPartitionMapping);
        while (isHasSubPartitions && iter.hasNext()) {
            OracleTablePartitionItem partItem = iter.next();
            String partName = partItem.getPartitionName();
            // Subpartitions are looked up by the parent's partition name but stored under its
            // position as text, so a partition at position 3 gets key "3"; partitions without
            // subpartitions get no entry.
            List<OracleTablePartitionItem> subPartItems = tableSubPartitionMapping.get(partName);
            if (CollectionUtils.isNotEmpty(subPartItems)) {
                List<MySqlPartitionItem> subPartitionItems = new ArrayList<>();
                for (OracleTablePartitionItem subPartItem : subPartItems) {
                    MySqlPartitionItem targetItem = new MySqlPartitionItem();
                    targetItem.setPartitionName(subPartItem.getSubPartitionName());
                    // For explicit subpartitions both name fields take the subpartition name,
                    // whereas template entries take the parent partition name.
                    targetItem.setSubPartitionName(subPartItem.getSubPartitionName());
                    targetItem.setPartitionOrdinalPosition(subPartItem.getPartitionPosition());
                    targetItem.setPartitionDescription(subPartItem.getHighValue());
                    subPartitionItems.add(targetItem);
                }
                String partId = String.valueOf(partItem.getPartitionPosition());
                target.getTableSubPartitionMapping().put(partId, subPartitionItems);
            }
        }

        // template
        Collection<OracleTablePartitionTemplate> partitionTemplates = source.getTablePartitionTemplates();
        if (CollectionUtils.isNotEmpty(partitionTemplates)) {
            // A list is built for each partition with that partition's name, but putIfAbsent keeps
            // only the first one under key -1, so the stored template carries the first
            // partition's name.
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
                // Set as soon as one template list is built; an empty partition list leaves the
                // flag unset.
                target.setSubPartTemplate(true);
                // template subpartitions are stored under key -1
                target.getTableSubPartitionMapping().putIfAbsent(String.valueOf(-1),
                        subPartitionItems);
            }
            // The record is written only when OBMYSQL_2271 is prior to this object's database type
            // per DbType.isPrior; for example, three templates are reported as SUBPARTITIONS 3.
            if (DbType.OBMYSQL_2271.isPrior(dbType)) {
                ChangeUtils.info(ObjectType.TABLE, objectName, ChangeInfo.ChangeType.CONVERT,
                        "SUBPARTITION TEMPLATE (...) -> SUBPARTITIONS " + partitionTemplates.size());
            }
        }

        // ********************* 设置二级分区 ********************* //
        String subPartitionExpression = source.getTableSubPartitionColumns().stream()
                .map(e -> "`" + e.getColumnName() +  "`").collect(Collectors.joining(","));

        // Subpartition columns are joined the same way as the first-level ones, and the level is
        // set to 2 even when neither the mapping nor the templates added any entry.
        target.setPartLevel(ObMySql14xTablePartition.PART_LEVEL_2);
        target.setSubPartitionMethod(subPartitionType);
        target.setSubPartitionExpression(subPartitionExpression);
        // Recorded only for methods in the table, for example SUBPARTITION BY HASH -> SUBPARTITION
        // BY KEY.
        if (PARTITION_TYPE_MAP.containsKey(originSubPartitionType)) {
            ChangeUtils.info(ObjectType.TABLE, objectName, ChangeInfo.ChangeType.CONVERT,
                    "SUBPARTITION BY " + originSubPartitionType + " -> SUBPARTITION BY " + subPartitionType);
        }
        return target;
    }


}
