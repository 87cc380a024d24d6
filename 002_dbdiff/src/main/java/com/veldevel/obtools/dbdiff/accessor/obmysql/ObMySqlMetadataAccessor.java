/*
 * Reads the catalog of one schema from an OceanBase MySQL-mode database and builds an
 * ObMySql14xDatabase from it. queryMetadata is the entry point: it loads the schema row first,
 * then fills one mapping per object type that the configuration checks. Most queries branch on the
 * server version: pre-4.0 paths run through the jdbcTemplate "FromSysTable" calls with lowercase
 * columns and numeric ids, and many give up with an empty result when isCompositeDataSource() is
 * false; 4.0+ paths use plain query calls with uppercase columns. Flat result rows are regrouped
 * into maps keyed by name or partition position, and each table's details are fetched in parallel
 * tasks.
 */
package com.veldevel.obtools.dbdiff.accessor.obmysql;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.common.collect.Maps;
import com.veldevel.obtools.common.template.ExecutorTemplate;
import com.veldevel.obtools.common.time.Stopwatch;
import com.veldevel.obtools.common.utils.ArrayUtils;
import com.veldevel.obtools.common.utils.MapUtils;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.accessor.AbstractMetadataAccessor;
import com.veldevel.obtools.dbdiff.configure.Configure;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.jdbc.ResultHandler;
import com.veldevel.obtools.dbdiff.jdbc.ResultMapHandler;
import com.veldevel.obtools.dbdiff.jdbc.ResultsHandler;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractTable;
import com.veldevel.obtools.dbdiff.model.base.KeyColumn;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlRoutine;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlTablePartition;
import com.veldevel.obtools.dbdiff.model.ob.TableGroupPartition;
import com.veldevel.obtools.dbdiff.model.ob.TableGroupSubPartition;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xColumn;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xDatabase;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xDependency;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xForeignKey;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xFunction;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xIndex;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xIndexPartition;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xPrimaryKey;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xProcedure;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xRoutine;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xSchema;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xTable;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xTableGroup;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xTablePartition;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xUniqueKey;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xView;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql32xCheck;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql32xTrigger;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleIndexPartition;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleTablePartition;
import com.veldevel.obtools.dbdiff.utils.ObUtils;

import java.nio.charset.Charset;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description：OceanBase模式的MySQL数据库-元数据信息访问器
 */
public class ObMySqlMetadataAccessor extends AbstractMetadataAccessor {
    /**
     * Shared by every query method; "maybe lost" warnings here tell when a category of metadata
     * was skipped rather than found empty.
     */
    private static final Logger log = LoggerFactory.getLogger(ObMySqlMetadataAccessor.class);

    /**
     * Everything this accessor reads (sqlMapper, jdbcTemplate, db type, schema name, filters,
     * global options) is inherited, so the configuration must be handed to the superclass before
     * any query runs.
     */
    public ObMySqlMetadataAccessor(Configure configure) {
        super(configure);
    }

    @Override
    public ObMySql14xDatabase queryMetadata() throws Exception {
        ObMySql14xSchema schema = querySchema();
        ObMySql14xDatabase database = new ObMySql14xDatabase(schema);
        // With no schema row the database is returned holding a null schema and every mapping left
        // empty, so callers must not assume the schema is present.
        if (schema == null) {
            log.error("Schema: {} was not found.", getSchemaName());
            return database;
        }

        Stopwatch stopwatch = Stopwatch.createUnstarted();
        // One stopwatch is reused for every step; reset().start() before each block makes each
        // logged time cover only that block.
        stopwatch.reset().start();
        if (getGlobal().isComputeDependencies()) {
            // Dependencies are fetched only when the global option asks for them, but
            // checkReference below still runs, then over an empty dependency list.
            database.getDependencies().addAll(queryDependencies(schema));
        }
        // Runs before any object mapping is filled, so it can only see the schema and the
        // dependencies gathered above.
        super.checkReference(database);
        log.info("Query {} dependencies elapsed {}", database.getDependencies().size(), stopwatch);

        if (isChecked(ObjectType.TABLE_GROUP)) {
            stopwatch.reset().start();
            database.getTableGroupMapping().putAll(this.queryTableGroupMapping(schema));
            log.info("Query {} tablegroups elapsed {}", database.getTableGroupMapping().size(), stopwatch);
        }
        if (isChecked(ObjectType.TABLE)) {
            stopwatch.reset().start();
            database.getTableMapping().putAll(queryTableMapping(schema));
            log.info("Query {} tables elapsed {}", database.getTableMapping().size(), stopwatch);
        }
        if (isChecked(ObjectType.VIEW)) {
            stopwatch.reset().start();
            database.getViewMapping().putAll(queryViewMapping(schema));
            log.info("Query {} views elapsed {}", database.getViewMapping().size(), stopwatch);
        }
        // Triggers need both the TRIGGER check and DbType.OBMYSQL_322.isPriorFrom(getDbType());
        // otherwise the trigger mapping stays empty even when triggers are checked.
        if (isChecked(ObjectType.TRIGGER) && DbType.OBMYSQL_322.isPriorFrom(getDbType())) {
            stopwatch.reset().start();
            database.getTriggerMapping().putAll(queryTriggerMapping(schema));
            log.info("Query {} triggers elapsed {}", database.getTriggerMapping().size(), stopwatch);
        }

        if (isChecked(ObjectType.FUNCTION)) {
            stopwatch.reset().start();
            database.getFunctionMapping().putAll(queryFunctionMapping(schema));
            log.info("Query " + database.getFunctionMapping().size() + " functions elapsed {}", stopwatch);
        }

        if (isChecked(ObjectType.PROCEDURE)) {
            stopwatch.reset().start();
            database.getProcedureMapping().putAll(queryProcedureMapping(schema));
            log.info("Query " + database.getProcedureMapping().size() + " procedures elapsed {}", stopwatch);
        }
        return database;
    }

    @Override
    public ObMySql14xSchema querySchema() throws SQLException {
        String sql = sqlMapper.getSql("getSchema");
        Object[] args = {getSchemaName()};
        return jdbcTemplate.query(sql, args, new ResultHandler<ObMySql14xSchema>() {
            @Override
            public ObMySql14xSchema extract(ResultSet rs) throws SQLException {
                ObMySql14xSchema schema = new ObMySql14xSchema(getGlobal(), getDbType(), getSchemaName());
                // Only the first row is read; an empty result returns null, which queryMetadata
                // treats as a missing schema.
                if (rs.next()) {
                    schema.setCatalogName(rs.getString("CATALOG_NAME"));
                    schema.setDefaultCollationName(rs.getString("DEFAULT_COLLATION_NAME"));
                    schema.setDefaultCharacterSetName(rs.getString("DEFAULT_CHARACTER_SET_NAME"));
                    return schema;
                } else {
                    return null;
                }
            }
        });
    }

    @Override
    public Collection<ObMySql14xDependency> queryDependencies(AbstractSchema schema) throws SQLException {
        // Without a composite data source no dependency query is sent at all; an empty list is
        // returned so queryMetadata can still proceed.
        if (!jdbcTemplate.isCompositeDataSource()) {
            log.error("Dependencies of schema: {} maybe lost", schema.getSchemaName());
            return Lists.newArrayList();
        }
        String sql = sqlMapper.getSql("getDependencies");
        Object[] args = {getSchemaName()};
        // The same SQL key and the same single schema-name argument are used on both paths; only
        // the jdbcTemplate entry point differs by version.
        if (getDbType().isPriorObMysql40()) {
            return jdbcTemplate.queryListFromSysTable(sql, args,
                    rs -> extractDependencyInternal(schema, rs));
        } else {
            return jdbcTemplate.queryList(sql, args,
                    rs -> extractDependencyInternal(schema, rs));
        }
    }

    /**
     * Consumes the whole result set into a list in row order. Every dependency is tied to the
     * given schema, which must be an ObMySql14xSchema or the cast fails.
     */
    private Collection<ObMySql14xDependency> extractDependencyInternal(AbstractSchema schema, ResultSet rs) throws SQLException {
        List<ObMySql14xDependency> dependencies = new ArrayList<>();
        while (rs.next()) {
            ObMySql14xDependency dependency = new ObMySql14xDependency((ObMySql14xSchema) schema);
            dependency.setObjType(rs.getString("OBJ_TYPE"));
            dependency.setObjName(rs.getString("OBJ_NAME"));
            dependency.setRefObjType(rs.getString("REF_TYPE"));
            dependency.setRefObjName(rs.getString("REF_NAME"));
            dependency.setRefObjOwner(rs.getString("REF_OWNER"));

            // Rows where the object type or the referenced type reads back as null are logged and
            // dropped, so the returned list can be shorter than the result set.
            if (dependency.getObjType() == null || dependency.getRefObjType() == null) {
                log.warn("ObjType: {} RefObjType: {}", dependency.getObjType(), dependency.getRefObjType());
                continue;
            }
            dependencies.add(dependency);
        }
        return dependencies;
    }

    @Override
    public Map<String, ObMySql14xTableGroup> queryTableGroupMapping(AbstractSchema schema) throws SQLException {
        if (getDbType().isPriorObMysql40()) {
            return this.queryTableGroupMappingV3(schema);
        } else {
            return this.queryTableGroupMappingV4(schema);
        }
    }

    /**
     * Loads table group headers first, then, for each partitioned group, its partitions and
     * sub-partitions with one extra query per group and level.
     */
    private Map<String, ObMySql14xTableGroup> queryTableGroupMappingV3(AbstractSchema schema) throws SQLException {
        // Only reached from the pre-4.0 branch, so the version half already holds. In practice an
        // empty map is returned whenever isCompositeDataSource() is false.
        if (!jdbcTemplate.isCompositeDataSource() && getDbType().isPriorObMysql40()) {
            log.warn("The tablegroups of schema: {} maybe lost", schema.getSchemaName());
            return Maps.newLinkedHashMap();
        }
        // The argument array starts empty, so its only bind values are the TABLE_GROUP filter
        // values; the SQL produced by bindings must expect exactly those.
        String sql = this.bindings(ObjectType.TABLE_GROUP, this.getSqlMapper().getSql("getTableGroups"));
        Object[] args = new Object[0];
        args = ArrayUtils.merge(args, getFilterValue(ObjectType.TABLE_GROUP));

        // Each row carries the group header plus its first-level and second-level partition
        // descriptors. The partition objects are built empty here and their items are filled by
        // the follow-up queries below.
        Map<String, ObMySql14xTableGroup> tableGroupMap = jdbcTemplate.queryMapFromSysTable(sql, args,
                new ResultMapHandler<String, ObMySql14xTableGroup>() {
            @Override
            public Map<String, ObMySql14xTableGroup> extract(ResultSet rs) throws SQLException {
                Map<String, ObMySql14xTableGroup> tableGroupMap = new LinkedHashMap<>();
                while (rs.next()) {
                    ObMySql14xTableGroup tableGroup = new ObMySql14xTableGroup((ObMySql14xSchema) schema);
                    tableGroup.setObjectName(rs.getString("tablegroup_name"));
                    tableGroup.setLocality(rs.getString("locality"));
                    tableGroup.setPrimaryZone(rs.getString("primary_zone"));
                    tableGroup.setBinding(rs.getString("binding"));
                    tableGroup.setComment(rs.getString("comment"));
                    tableGroup.setIsSubPartTemplate(rs.getInt("is_sub_part_template"));
                    tableGroup.setPartLevel(rs.getInt("part_level"));
                    tableGroup.setTableGroupId(rs.getLong("tablegroup_id"));

                    TableGroupPartition groupPartition = new TableGroupPartition(schema);
                    groupPartition.setPartitionType(rs.getString("part_func_type"));
                    groupPartition.setPartitionColumnNum(rs.getInt("part_func_expr_num"));
                    groupPartition.setPartitionCount(rs.getInt("part_num"));
                    tableGroup.setTableGroupPartition(groupPartition);

                    TableGroupSubPartition groupSubPartition = new TableGroupSubPartition(schema);
                    groupSubPartition.setSubPartitionType(rs.getString("sub_part_func_type"));
                    groupSubPartition.setSubPartitionCount(rs.getInt("sub_part_num"));
                    groupSubPartition.setSubPartitionColumnNum(rs.getInt("sub_part_func_expr_num"));
                    groupPartition.setTableGroupSubPartition(groupSubPartition);

                    // If the same tablegroup name comes back twice, the first row wins and later
                    // duplicates are ignored.
                    tableGroupMap.putIfAbsent(tableGroup.getObjectName(), tableGroup);
                }
                return tableGroupMap;
            }
        });

        // An empty or null result becomes a fresh empty map, so callers never receive null.
        if (MapUtils.isEmpty(tableGroupMap)) {
            log.warn("No tablegroup is found in the schema [ {} ]", getSchemaName());
            return Maps.newLinkedHashMap();
        }

        // part_level decides the follow-up queries: below 1 the group is left unpartitioned, 1
        // loads partitions only, and 2 also loads sub-partitions.
        for (ObMySql14xTableGroup tableGroup : tableGroupMap.values()) {
            int partLevel = tableGroup.getPartLevel();
            if (partLevel < 1) {
                continue;
            }
            this.queryTabGroupPartitionsV3(tableGroup);

            // At level 2, is_sub_part_template == 0 loads per-partition sub-partitions; any other
            // value loads the shared template list instead.
            if (partLevel == 2) {
                int isSubPartTemplate = tableGroup.getIsSubPartTemplate();
                if (isSubPartTemplate == 0) {
                    this.queryTabGroupSubPartitionsV3(tableGroup);
                } else {
                    this.queryTabGroupSubPartTemplates(tableGroup);
                }
            }
        }
        return tableGroupMap;
    }

    /**
     * Same flow as V3, but it reads through plain query calls with no composite-data-source check,
     * and the partition level is worked out from the row rather than read as a column.
     */
    private Map<String, ObMySql14xTableGroup> queryTableGroupMappingV4(AbstractSchema schema) throws SQLException {
        String sql = this.bindings(ObjectType.TABLE_GROUP, this.getSqlMapper().getSql("getTableGroups"));
        Object[] args = new Object[0];
        args = ArrayUtils.merge(args, getFilterValue(ObjectType.TABLE_GROUP));

        Map<String, ObMySql14xTableGroup> tableGroupMap = jdbcTemplate.queryMap(sql, args,
                new ResultMapHandler<String, ObMySql14xTableGroup>() {
                    @Override
                    public Map<String, ObMySql14xTableGroup> extract(ResultSet rs) throws SQLException {
                        Map<String, ObMySql14xTableGroup> tableGroupMap = new LinkedHashMap<>();
                        while (rs.next()) {
                            ObMySql14xTableGroup tableGroup = new ObMySql14xTableGroup((ObMySql14xSchema) schema);
                            tableGroup.setObjectName(rs.getString("TABLEGROUP_NAME"));
                            // The V4 row has no template flag, so every group counts as
                            // non-template; sub-partitions are always loaded per partition below.
                            tableGroup.setIsSubPartTemplate(0);
                            TableGroupPartition partition = new TableGroupPartition(schema);
                            partition.setPartitionType(rs.getString("PARTITIONING_TYPE"));
                            partition.setPartitionColumnNum(rs.getInt("PARTITIONING_KEY_COUNT"));
                            partition.setPartitionCount(rs.getInt("PARTITION_COUNT"));
                            // Level is derived from which types are present. Example:
                            // PARTITIONING_TYPE "HASH" with a blank SUBPARTITIONING_TYPE gives
                            // level 1; both non-blank gives level 2, because the second check
                            // overwrites the first.
                            if (StringUtils.isNotBlank(partition.getPartitionType())) {
                                tableGroup.setPartLevel(1);
                            }
                            tableGroup.setTableGroupPartition(partition);

                            TableGroupSubPartition subPartition = new TableGroupSubPartition(schema);
                            subPartition.setSubPartitionType(rs.getString("SUBPARTITIONING_TYPE"));
                            subPartition.setSubPartitionColumnNum(rs.getInt("SUBPARTITIONING_KEY_COUNT"));
                            subPartition.setSubPartitionCount(rs.getInt("DEF_SUBPARTITION_COUNT"));
                            partition.setTableGroupSubPartition(subPartition);
                            if (StringUtils.isNotBlank(subPartition.getSubPartitionType())) {
                                tableGroup.setPartLevel(2);
                            }
                            // A duplicate name keeps the first row's group, as in V3.
                            tableGroupMap.putIfAbsent(tableGroup.getObjectName(), tableGroup);
                        }
                        return tableGroupMap;
                    }
                });

        if (MapUtils.isEmpty(tableGroupMap)) {
            log.warn("No tablegroup is found in the schema [ {} ]", getSchemaName());
            return Maps.newLinkedHashMap();
        }

        // A group whose partition type was blank never had partLevel raised, so it is skipped here
        // unless the model supplies a default of 1 or more.
        for (ObMySql14xTableGroup tableGroup : tableGroupMap.values()) {
            if (tableGroup.getPartLevel() < 1) {
                continue;
            }
            this.queryTabGroupPartitionsV4(tableGroup);
            //二级分区
            if (tableGroup.getPartLevel() == 2) {
                // Only level-2 groups issue the second query; their sub-partitions are grouped by
                // partition position.
                this.queryTabGroupSubPartitionsV4(tableGroup);
            }
        }
        return tableGroupMap;
    }

    /**
     * Appends one item per partition row to the group's existing partition, looked up by numeric
     * tablegroup id. The group's partition object must already be set, as queryTableGroupMappingV3
     * does before calling this.
     */
    private void queryTabGroupPartitionsV3(ObMySql14xTableGroup tableGroup) throws SQLException {
        String sql = this.getSqlMapper().getSql("getTabGroupPartitions");
        Object[] args = {tableGroup.getTableGroupId()};
        jdbcTemplate.queryFromSysTable(sql,args, new ResultHandler<Void>() {
            @Override
            public Void extract(ResultSet rs) throws SQLException {
                TableGroupPartition partition = tableGroup.getTableGroupPartition();
                while (rs.next()) {
                    AbstractOracleTablePartition.OracleTablePartitionItem item = new AbstractOracleTablePartition.OracleTablePartitionItem();
                    item.setPartitionName(rs.getString("part_name"));
                    item.setPartitionPosition(rs.getInt("part_id"));
                    // The bound value column is not fixed: the partition supplies its name through
                    // getJdbcFieldName(), which the partition type set on the header row can
                    // influence.
                    item.setHighValue(rs.getString(partition.getJdbcFieldName()));

                    partition.getPartitionItems().add(item);
                }
                return null;
            }
        });
    }

    /**
     * V4 variant keyed by tablegroup name; the high value always comes from the HIGH_VALUE column.
     */
    private void queryTabGroupPartitionsV4(ObMySql14xTableGroup tableGroup) throws SQLException {
        String sql = this.getSqlMapper().getSql("getTabGroupPartitions");
        Object[] args = {tableGroup.getObjectName()};
        jdbcTemplate.query(sql, args, new ResultHandler<Void>() {
            @Override
            public Void extract(ResultSet rs) throws SQLException {
                TableGroupPartition partition = tableGroup.getTableGroupPartition();
                while (rs.next()) {
                    AbstractOracleTablePartition.OracleTablePartitionItem item =
                            new AbstractOracleTablePartition.OracleTablePartitionItem();
                    item.setPartitionName(rs.getString("PARTITION_NAME"));
                    item.setPartitionPosition(rs.getInt("PARTITION_POSITION"));
                    item.setHighValue(rs.getString("HIGH_VALUE"));
                    partition.getPartitionItems().add(item);
                }
                return null;
            }
        });
    }

    /**
     * 查询表组的二级分区表,非模板二级分区
     */
    private void queryTabGroupSubPartitionsV3(ObMySql14xTableGroup tableGroup) throws SQLException {
        // Groups sub-partitions by their parent part_id. Example: rows (part_id 0, sp0), (0, sp1),
        // (1, sp2) give {0: [sp0, sp1], 1: [sp2]}, and each item's position is the parent part_id
        // rather than a sub-partition index.
        String sql = this.getSqlMapper().getSql("getTabGroupSubPartitions");
        Object[] args = {tableGroup.getTableGroupId()};
        jdbcTemplate.queryFromSysTable(sql, args, new ResultHandler<Void>() {
            @Override
            public Void extract(ResultSet rs) throws SQLException {
                TableGroupSubPartition subPartition = tableGroup.getTableGroupSubPartition();
                Map<Integer, List<AbstractOracleTablePartition.OracleTablePartitionItem>> map = subPartition.getSubPartitionItemMapping();
                while (rs.next()) {
                    int partId = rs.getInt("part_id");
                    // getOrDefault hands back a new list for an unseen part_id; putIfAbsent stores
                    // it after the first add, and later rows with that part_id find and extend the
                    // same list.
                    List<AbstractOracleTablePartition.OracleTablePartitionItem> items = map.getOrDefault(partId, new ArrayList<>());
                    AbstractOracleTablePartition.OracleTablePartitionItem item = new AbstractOracleTablePartition.OracleTablePartitionItem();
                    item.setPartitionName(rs.getString("sub_part_name"));
                    item.setPartitionPosition(partId);
                    item.setHighValue(rs.getString(subPartition.getJdbcFieldName()));

                    items.add(item);
                    map.putIfAbsent(partId, items);
                }
                return null;
            }
        });
    }

    /**
     * V4 variant keyed by tablegroup name. It fills the same sub-partition mapping as V3, reading
     * uppercase columns and HIGH_VALUE.
     */
    private void queryTabGroupSubPartitionsV4(ObMySql14xTableGroup tableGroup) throws SQLException {
        String sql = this.getSqlMapper().getSql("getTabGroupSubPartitions");
        Object[] args = {tableGroup.getObjectName()};
        jdbcTemplate.query(sql, args, new ResultHandler<Void>() {
            @Override
            public Void extract(ResultSet rs) throws SQLException {
                TableGroupSubPartition subPartition = tableGroup.getTableGroupSubPartition();
                Map<Integer, List<AbstractOracleTablePartition.OracleTablePartitionItem>> map = subPartition.getSubPartitionItemMapping();
                while (rs.next()) {
                    // PARTITION_POSITION of the parent partition is the grouping key, so
                    // sub-partitions of the same partition collect under one entry.
                    int partId = rs.getInt("PARTITION_POSITION");
                    List<AbstractOracleTablePartition.OracleTablePartitionItem> items = map.getOrDefault(partId, new ArrayList<>());
                    AbstractOracleTablePartition.OracleTablePartitionItem item = new AbstractOracleTablePartition.OracleTablePartitionItem();
                    item.setPartitionName(rs.getString("SUBPARTITION_NAME"));
                    item.setPartitionPosition(partId);
                    item.setHighValue(rs.getString("HIGH_VALUE"));
                    items.add(item);
                    map.putIfAbsent(partId, items);
                }
                return null;
            }
        });
    }

    /**
     * 查询表组模板的二级分区表
     */
    private void queryTabGroupSubPartTemplates(ObMySql14xTableGroup tableGroup) throws SQLException {
        // Used only for templated level-2 groups on the V3 path. Each row becomes a template entry
        // with a name and high bound; there is no per-partition grouping.
        String sql = this.getSqlMapper().getSql("getTabGroupSubPartTemplates");
        Object[] args = {tableGroup.getTableGroupId()};
        jdbcTemplate.queryFromSysTable(sql, args, new ResultHandler<Void>() {
            @Override
            public Void extract(ResultSet rs) throws SQLException {
                TableGroupSubPartition subPartition = tableGroup.getTableGroupSubPartition();
                while (rs.next()) {
                    AbstractOracleTablePartition.OracleTablePartitionTemplate template = new AbstractOracleTablePartition.OracleTablePartitionTemplate();
                    template.setSubPartitionName(rs.getString("sub_part_name"));
                    // As with partitions, the bound column comes from the sub-partition's
                    // getJdbcFieldName().
                    template.setHighBound(rs.getString(subPartition.getJdbcFieldName()));

                    subPartition.getSubPartitionTemplates().add(template);
                }
                return null;
            }
        });
    }

    @Override
    public Map<String, ObMySql14xTable> queryTableMapping(AbstractSchema schema) throws SQLException {
        /*
         * Base Table mapping
         */
        String sql = bindings(ObjectType.TABLE, sqlMapper.getSql("getTables"));
        // Bind order is schema name, the BASE_TABLE type name, then the TABLE filter values, and
        // it must match the placeholders in the bound SQL.
        Object[] args = {getSchemaName(), ObjectType.BASE_TABLE.getName()};
        args = ArrayUtils.merge(args, getFilterValue(ObjectType.TABLE));

        Map<String, ObMySql14xTable> tableMap = jdbcTemplate.queryMap(sql, args,
                new ResultMapHandler<String, ObMySql14xTable>() {
                    @Override
                    public Map<String, ObMySql14xTable> extract(ResultSet rs) throws SQLException {
                        Map<String, ObMySql14xTable> tableMap = new LinkedHashMap<>();
                        while (rs.next()) {
                            ObMySql14xTable table = new ObMySql14xTable((ObMySql14xSchema) schema);
                            table.setObjectName(rs.getString("TABLE_NAME"));
                            table.setRowFormat(rs.getString("ROW_FORMAT"));
                            table.setEngine(rs.getString("ENGINE"));
                            table.setAutoIncrement(rs.getBigDecimal("AUTO_INCREMENT"));
                            table.setCreateOptions(rs.getString("CREATE_OPTIONS"));
                            table.setTableCollation(rs.getString("TABLE_COLLATION"));
                            table.setTableComment(rs.getString("TABLE_COMMENT"));
                            table.setCharacterSetName(rs.getString("CHARACTER_SET_NAME"));

                            // Tables are keyed by TABLE_NAME in result order; a repeated name
                            // would replace the earlier table object.
                            tableMap.put(table.getObjectName(), table);
                        }
                        return tableMap;
                    }
                });

        // When no table matches, no executor is created and an empty map is returned.
        if (MapUtils.isEmpty(tableMap)) {
            log.warn("No tables was found in the schema [ {} ]", getSchemaName());
            return Maps.newLinkedHashMap();
        }

        // Every table gets its own task. A task only writes into the table object it was handed,
        // so no two tasks touch the same table.
        ExecutorTemplate<Object> template = new ExecutorTemplate("DBCat-ThreadPool-");
        final Collection<ObMySql14xTable> tables = tableMap.values();
        // Counts down once per finished task, so the "Remain" figure in each log line shows how
        // many tables are still pending.
        final AtomicInteger total = new AtomicInteger(tables.size());
        for (final ObMySql14xTable table : tables) {
            template.submit(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // Timing is per table and feeds the monitor below, independent of the outer
                    // stopwatch in queryMetadata.
                    Stopwatch stopwatch = Stopwatch.createStarted();
                    // columns
                    table.getColumnMapping().putAll(queryColumnMapping(table));

                    // primary
                    table.setPrimaryKey(queryPrimaryKey(table));

                    // uniques
                    table.getUniqueMapping().putAll(queryUniqueMapping(table));
                    // foreigns
                    table.getForeignMapping().putAll(queryForeignMapping(table));
                    // indexes
                    table.getIndexMapping().putAll(queryIndexMapping(table));

                    // Since && binds tighter than ||, checks are loaded when the db type matches
                    // OBMYSQL_323's type and OBMYSQL_323.isPriorFrom holds, or when it is a CE
                    // type and OBMYSQL_CE_40.isPriorFrom holds.
                    if (DbType.OBMYSQL_323.getType().equals(getDbType().getType())
                            && DbType.OBMYSQL_323.isPriorFrom(getDbType())
                            || getDbType().isObMysqlCEType()
                            && DbType.OBMYSQL_CE_40.isPriorFrom(getDbType())) {
                        // checks
                        table.getCheckMapping().putAll(queryCheckMapping(table));
                    }

                    // tablegroup
                    if (schema.getGlobal().isWithExtra()) {
                        // The table group name is only fetched when the global isWithExtra option
                        // is on; otherwise it is never set here.
                        table.setTableGroupName(queryTableGroup(table));
                    }

                    // A null result means no partitioning rows were found, or, on the pre-4.0
                    // path, the data source is not composite; the table then keeps no partition.
                    ObMySql14xTablePartition partition = queryTablePartition(table);
                    if (partition != null) {
                        // Uses the column names loaded earlier in this same task, so the column
                        // query must stay ahead of this step.
                        partition.setColumnSet(table.getColumnMapping().keySet());
                        table.setTablePartition(partition);
                    }

                    // Uses the simple object name and the per-table stopwatch reading to record
                    // time spent for the TABLE type.
                    monitor().recordQueryMetadataTime(ObjectType.TABLE, table.getSimpleObjectName(),
                            stopwatch.getTime());

                    log.info("Query table: \"" + table.getObjectName() + "\" attr finished. Remain: "
                            + total.decrementAndGet());
                    return null;
                }
            });
        }
        // Blocks the calling thread until the submitted tasks are done, so the returned map holds
        // fully populated tables.
        template.waitForResult();
        return tableMap;
    }

    @Override
    public Map<String, ObMySql14xColumn> queryColumnMapping(AbstractTable table) throws SQLException {
        final Map<String, ObMySql14xColumn> columnMapping;
        String sql = sqlMapper.getSql("getColumns");
        Object[] args = {getSchemaName(), table.getObjectName()};
        columnMapping = jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, ObMySql14xColumn>() {
            @Override
            public Map<String, ObMySql14xColumn> extract(ResultSet rs) throws SQLException {
                ObMySql14xSchema schema = (ObMySql14xSchema) table.getSchema();
                Map<String, ObMySql14xColumn> columnMapping = new LinkedHashMap<>();
                while (rs.next()) {
                    ObMySql14xColumn column = new ObMySql14xColumn(schema);
                    // Each column carries its table's name as object name, which ties it back to
                    // the owning table.
                    column.setObjectName(table.getObjectName());
                    column.setColumnName(rs.getString("COLUMN_NAME"));
                    column.setOrdinalPosition(rs.getInt("ORDINAL_POSITION"));
                    column.setCollationName(rs.getString("COLLATION_NAME"));
                    column.setColumnComment(rs.getString("COLUMN_COMMENT"));
                    column.setCharacterSetName(rs.getString("CHARACTER_SET_NAME"));
                    column.setColumnDefault(rs.getString("COLUMN_DEFAULT"));
                    column.setColumnType(rs.getString("COLUMN_TYPE"));
                    column.setNullable(rs.getString("IS_NULLABLE"));
                    column.setExtra(rs.getString("EXTRA"));
                    column.setDataType(rs.getString("DATA_TYPE"));
                    column.setNumericScale(rs.getInt("NUMERIC_SCALE"));
                    column.setNumericPrecision(rs.getInt("NUMERIC_PRECISION"));
                    column.setDateTimePrecision(rs.getInt("DATETIME_PRECISION"));
                    column.setCharacterOctetLength(rs.getLong("CHARACTER_OCTET_LENGTH"));
                    column.setCharacterMaximumLength(rs.getLong("CHARACTER_MAXIMUM_LENGTH"));

                    // GENERATION_EXPRESSION is read only from 4.0 on. Older versions get the
                    // expression from column flags in fillingColumnExtra instead.
                    if (!getDbType().isPriorObMysql40()) {
                        column.setGenerationExpression(rs.getString("GENERATION_EXPRESSION"));
                    }

                    columnMapping.put(column.getColumnName(), column);
                }
                return columnMapping;
            }
        });

        // enum/set 类型定义需要通过extended_type_info补全
        if (getDbType().isPriorObMysql42()) {
            // Extended type info is fetched only for the OBMYSQL_2271 type when the version is
            // OBMYSQL_2271 or later, or for the OBMYSQL_CE_312 type; other pre-4.2 versions go
            // straight to fillingColumnExtra.
            if (DbType.OBMYSQL_2271.getType().equals(getDbType().getType())
                    && getDbType().isSubsequentFrom(DbType.OBMYSQL_2271)
                    || DbType.OBMYSQL_CE_312.getType().equals(getDbType().getType())) {

                sql = sqlMapper.getSql("getColumnExtendedTypeInfo");
                // Without a composite data source this returns early, skipping both the extended
                // type pass and fillingColumnExtra, so zerofill, on-update and generated-column
                // details stay unset.
                if (!jdbcTemplate.isCompositeDataSource()) {
                    log.warn("Column extra and full column type maybe lost. "
                            + "Such as: zerofill, on update current_timestamp and etc, enum/set type is incomplete");
                    return columnMapping;
                }
                // Reuses the schema and table arguments built for the column query.
                jdbcTemplate.queryFromSysTable(sql, args, rs -> {
                    while (rs.next()) {
                        String columnName = rs.getString("column_name");
                        byte[] extendedTypeInfo = rs.getBytes("extended_type_info");
                        // Rows for columns not present in the mapping are ignored.
                        ObMySql14xColumn column = columnMapping.get(columnName);
                        if (column == null) {
                            continue;
                        }
                        String dataType = column.getDataType();
                        if ("ENUM".equalsIgnoreCase(column.getDataType()) || "SET".equalsIgnoreCase(column.getDataType())) {
                            try {
                                // The server's character set name is mapped to a Java charset to
                                // decode the raw bytes; an unmapped name logs a warning and leaves
                                // that column's type as it was.
                                String javaCharset = ObUtils.OB_JAVA_CHARSET_MAPPING.get(column.getCharacterSetName());
                                if (!StringUtils.isEmpty(javaCharset)) {
                                    List<String> items = ObUtils.resolveColumnExtendedTypeInfo(extendedTypeInfo, Charset.forName(javaCharset));
                                    // Each decoded value is wrapped in single quotes and joined
                                    // with commas. Example: values a and b become 'a','b', which
                                    // column.enclose wraps and appends to the data type, replacing
                                    // COLUMN_TYPE.
                                    items = items.stream().map(item -> "'" + item + "'").collect(Collectors.toList());
                                    column.setColumnType(dataType + column.enclose(String.join(",", items)));
                                } else {
                                    log.warn("Can't map character set for " + column.getCharacterSetName());
                                    continue;
                                }
                            } catch (Exception e) {
                                log.warn(String.format(
                                        "Failed to resolve extendedTypeInfo. Error message: %s. "
                                                + "SCHEMA:[%s] TABLE:[%s] COLUMN:[%s].",
                                        e.getMessage(), schemaName, table.getObjectName(), column.getColumnName()));
                            }
                        }
                    }
                    return null;
                });
            }
            // Runs for every pre-4.2 version that gets this far, and its result, possibly a
            // re-ordered copy, becomes the method's return value.
            return fillingColumnExtra(table, columnMapping);
        }
        return columnMapping;
    }

    /**
     * Overlays per-column details from the "getColumnExtras" query onto the given mapping, matched
     * by column name, and may return a re-ordered copy.
     */
    private Map<String, ObMySql14xColumn> fillingColumnExtra(AbstractTable table, final Map<String, ObMySql14xColumn> columnMapping) throws SQLException {
        String sql = sqlMapper.getSql("getColumnExtras");
        Object[] args = {getSchemaName(), table.getObjectName()};

        // True only for the OBMYSQL_2210 type when OBMYSQL_2210.isSubsequentFrom(getDbType())
        // holds. It gates both the BIT default override and the re-sort below.
        final boolean isPriorFrom2210 = DbType.OBMYSQL_2210.getType().equals(getDbType().getType()) && DbType.OBMYSQL_2210.isSubsequentFrom(getDbType());

        jdbcTemplate.queryFromSysTable(sql, args, new ResultHandler<Void>() {
            @Override
            public Void extract(ResultSet rs) throws SQLException {
                while (rs.next()) {
                    // Extra rows whose column_name is not in the mapping are skipped.
                    ObMySql14xColumn column = columnMapping.get(rs.getString("column_name"));
                    if (column == null) {
                        continue;
                    }
                    column.setPrevColumnId(rs.getInt("prev_column_id"));
                    // Only the exact value 1 counts as set for both flags; 0, NULL (read as 0) or
                    // any other value gives false.
                    column.setZerofill(rs.getInt("zero_fill") == 1);
                    column.setOnUpdateCurrentTimestamp(rs.getInt("on_update_current_timestamp") == 1);
                    // 位类型默认值的兼容性
                    if (isPriorFrom2210 && "BIT".equalsIgnoreCase(column.getDataType())) {
                        // Only BIT columns get cur_default_value as their bit default, and only
                        // when the flag above holds.
                        column.setBitDefaultVal(rs.getString("cur_default_value"));
                    }
                    /*
                     * column_flags非0时为虚拟列,其表达式暂存储于列的generationExpression属性中
                     */
                    int columnFlags = rs.getInt("column_flags");
                    // Bit 0x0002 marks a stored generated column and bit 0x0001 a virtual one.
                    // Example: flags 3 has both bits set and becomes STORED GENERATED because that
                    // test comes first; flags 1 becomes VIRTUAL GENERATED.
                    if ((columnFlags & 0x0001) != 0 || (columnFlags & 0x0002) != 0) {
                        // The column default holds the expression for these columns. It must be
                        // copied before the default is cleared two lines below, or the expression
                        // would be lost.
                        column.setGenerationExpression(column.getColumnDefault());

                        if ((columnFlags & 0x0002) != 0) {
                            column.setExtra("STORED GENERATED");
                        } else if ((columnFlags & 0x0001) != 0) {
                            column.setExtra("VIRTUAL GENERATED");
                        }
                        column.setColumnDefault(null);
                    }
                }
                return null;
            }
        });

        // Columns are re-sorted by ordinal position plus prev_column_id, and the result is
        // collected into a new insertion-ordered map.
        if (isPriorFrom2210) {
            // 按prev_column_id恢复列顺序
            return columnMapping.entrySet().stream().sorted((e1, e2) -> {
                // Example: a column at ordinal 2 with prev id 5 scores 7, and one at ordinal 4
                // with prev id 1 scores 5, so the second one comes first.
                long prev = (e1.getValue().getOrdinalPosition() + e1.getValue().getPrevColumnId());
                long next = (e2.getValue().getOrdinalPosition() + e2.getValue().getPrevColumnId());
                return (int) (prev - next);
            }).collect(Collectors.toMap(Map.Entry::getKey
                    , Map.Entry::getValue
                    , (x, y) -> y
                    , LinkedHashMap::new));
        }
        return columnMapping;
    }

    @Override
    public ObMySql14xTablePartition queryTablePartition(AbstractTable table) throws SQLException {
        if (getDbType().isPriorObMysql40()) {
            return queryTablePartitionV3(table);
        } else {
            return queryTablePartitionV4(table);
        }
    }

    /**
     * Runs the first-level query, then, only for composite partitioning, one sub-partition query
     * chosen by version and template flag.
     */
    private ObMySql14xTablePartition queryTablePartitionV3(AbstractTable table) throws SQLException {
        if (!jdbcTemplate.isCompositeDataSource()) {
            log.error("Table partition of table: {} maybe lost", table.getSchemaObjectName());
            return null;
        }
        ObMySql14xTablePartition partition = queryTablePartitions(table);
        // Sub-partitions are loaded only when a partition object came back and it reports
        // composite partitioning.
        if (partition != null && partition.isCompositePartitioned()) {
            // For the OBMYSQL_2271 type where getDbType().isPrior(OBMYSQL_2271) holds, the
            // template flag is ignored and the per-partition SQL is always used.
            if (DbType.OBMYSQL_2271.getType().equals(getDbType().getType())
                    && getDbType().isPrior(DbType.OBMYSQL_2271)) {
                /*
                 * 模板二级分区同样按非模板方式查询
                 */
                queryTableSubPartitions(partition, sqlMapper.getSql("getTabSubPartitions"));
            } else {
                if (!partition.isSubPartTemplate()) {
                    queryTableSubPartitions(partition, sqlMapper.getSql("getTabSubPartitions"));
                } else {
                    queryTableSubPartitions(partition, sqlMapper.getSql("getTabSubPartTemplates"));
                }
            }
        }

        return partition;
    }

    /**
     * The first row sets up the partition header; every row, including the first, adds one
     * partition item.
     */
    private ObMySql14xTablePartition queryTablePartitions(AbstractTable table) throws SQLException {
        String sql = sqlMapper.getSql("getTabPartitions");
        Object[] args = {getSchemaName(), table.getObjectName()};
        return jdbcTemplate.queryFromSysTable(sql, args, new ResultHandler<ObMySql14xTablePartition>() {
            @Override
            public ObMySql14xTablePartition extract(ResultSet rs) throws SQLException {
                ObMySql14xTablePartition partition = null;
                while (rs.next()) {
                    // Header fields (level, methods, expressions, counts, template flag) are taken
                    // from the first row only; later rows are assumed to repeat them.
                    if (partition == null) {
                        partition = new ObMySql14xTablePartition((ObMySql14xSchema) table.getSchema());
                        partition.setObjectName(table.getObjectName());
                        partition.setPartLevel(rs.getInt("part_level"));
                        partition.setPartitionMethod(rs.getString("partition_method"));
                        partition.setPartitionExpression(rs.getString("part_func_expr"));
                        partition.setSubPartitionMethod(rs.getString("subpartition_method"));
                        partition.setSubPartitionExpression(rs.getString("sub_part_func_expr"));
                        partition.setPartNum(rs.getInt("part_num"));
                        partition.setSubPartNum(rs.getInt("sub_part_num"));
                        partition.setSubPartTemplate(rs.getInt("is_sub_part_template") == 1);
                    }
                    String partName = rs.getString("part_name");
                    String partMethod = partition.getPartitionMethod();

                    AbstractMySqlTablePartition.MySqlPartitionItem item = new AbstractMySqlTablePartition.MySqlPartitionItem();
                    item.setPartitionName(partName);
                    item.setPartitionOrdinalPosition(rs.getInt("part_id"));

                    // The description column depends on the method: list_val for LIST and LIST
                    // COLUMNS, high_bound_val for RANGE and RANGE COLUMNS. Any other method leaves
                    // the description unset.
                    if ("LIST".equals(partMethod) || "LIST COLUMNS".equals(partMethod)) {
                        item.setPartitionDescription(rs.getString("list_val"));
                    } else if ("RANGE".equals(partMethod) || "RANGE COLUMNS".equals(partMethod)) {
                        item.setPartitionDescription(rs.getString("high_bound_val"));
                    }
                    partition.getTablePartitions().add(item);
                }
                // Stays null when the query returns no rows, which callers treat as an
                // unpartitioned table.
                return partition;
            }
        });

    }

    /**
     * One result set carries both levels. A row may hold a sub-partition, and partition rows
     * repeat once per sub-partition.
     */
    private ObMySql14xTablePartition queryTablePartitionV4(AbstractTable table) throws SQLException {
        String sql = sqlMapper.getSql("getTabPartitions");
        Object[] args = {getSchemaName(), table.getObjectName()};

        return jdbcTemplate.query(sql, args, new ResultHandler<ObMySql14xTablePartition>() {
            @Override
            public ObMySql14xTablePartition extract(ResultSet rs) throws SQLException {
                ObMySql14xTablePartition partition = null;
                Map<String, List<AbstractMySqlTablePartition.MySqlPartitionItem>> subPartMap =
                        new LinkedHashMap<>();
                while (rs.next()) {
                    if (partition == null) {
                        partition = new ObMySql14xTablePartition((ObMySql14xSchema) table.getSchema());
                        partition.setObjectName(table.getObjectName());
                        partition.setPartitionMethod(rs.getString("PARTITION_METHOD"));
                        partition.setPartitionExpression(rs.getString("PARTITION_EXPRESSION"));
                        // Template status comes straight from the IS_TEMPLATE column here, while
                        // V3 compares an integer to 1.
                        partition.setSubPartTemplate(rs.getBoolean("IS_TEMPLATE"));
                        // Level starts at 1 and is raised to 2 as soon as any row has a non-blank
                        // sub-partition name.
                        partition.setPartLevel(1);
                    }
                    String partName = rs.getString("PARTITION_NAME");
                    AbstractMySqlTablePartition.MySqlPartitionItem partItem =
                            new AbstractMySqlTablePartition.MySqlPartitionItem();
                    partItem.setPartitionName(partName);
                    partItem.setTablespaceName(rs.getString("TABLESPACE_NAME"));
                    partItem.setPartitionComment(rs.getString("PARTITION_COMMENT"));
                    partItem.setPartitionDescription(rs.getString("PARTITION_DESCRIPTION"));
                    partItem.setPartitionOrdinalPosition(rs.getInt("PARTITION_ORDINAL_POSITION"));
                    // A partition is added only if its ordinal has no sub-partition entry yet.
                    // Example: rows (pos 1, sp a), (1, b), (2, c) add partitions 1 and 2 once
                    // each, while rows without sub-partitions add one partition per row.
                    if (!subPartMap.containsKey(String.valueOf(partItem.getPartitionOrdinalPosition()))) {
                        partition.getTablePartitions().add(partItem);
                    }

                    // 二级分区
                    String subPartitionName = rs.getString("SUBPARTITION_NAME");
                    // A row with a sub-partition also overwrites the sub-partition method and
                    // expression, so the last such row decides them.
                    if (StringUtils.isNotBlank(subPartitionName)) {
                        partition.setPartLevel(2);
                        partition.setSubPartitionMethod(rs.getString("SUBPARTITION_METHOD"));
                        partition.setSubPartitionExpression(rs.getString("SUBPARTITION_EXPRESSION"));
                        List<AbstractMySqlTablePartition.MySqlPartitionItem> subPartItems = subPartMap.getOrDefault(String.valueOf(partItem.getPartitionOrdinalPosition()),
                                new ArrayList<>());
                        AbstractMySqlTablePartition.MySqlPartitionItem subPartItem = new AbstractMySqlTablePartition.MySqlPartitionItem();
                        subPartItem.setSubPartitionName(subPartitionName);
                        subPartItem.setTablespaceName(rs.getString("TABLESPACE_NAME"));
                        subPartItem.setPartitionComment(rs.getString("PARTITION_COMMENT"));
                        subPartItem.setSubPartitionOrdinalPosition(rs.getInt("SUBPARTITION_ORDINAL_POSITION"));
                        subPartItem.setPartitionDescription(rs.getString("HIGH_VALUE"));
                        subPartItems.add(subPartItem);
                        subPartMap.putIfAbsent(String.valueOf(partItem.getPartitionOrdinalPosition()), subPartItems);
                    }

                    // Copies the sub-partition map into the partition after each row. Its lists
                    // are the same objects being extended, so the last copy reflects every row.
                    partition.getTableSubPartitionMapping().putAll(subPartMap);

                }
                return partition;
            }
        });
    }

    /**
     * Fills the partition's existing sub-partition mapping from the given SQL, which is either the
     * per-partition or the template query, bound to schema and table name.
     */
    private void queryTableSubPartitions(ObMySql14xTablePartition partition, String sql) throws SQLException {
        String subPartMethod = partition.getSubPartitionMethod();
        Object[] args = {getSchemaName(), partition.getObjectName()};
        jdbcTemplate.queryFromSysTable(sql, args, new ResultHandler<Void>() {
            @Override
            public Void extract(ResultSet rs) throws SQLException {
                Map<String, List<AbstractMySqlTablePartition.MySqlPartitionItem>> subPartMap =
                        partition.getTableSubPartitionMapping();
                while (rs.next()) {
                    AbstractMySqlTablePartition.MySqlPartitionItem item = new AbstractMySqlTablePartition.MySqlPartitionItem();
                    item.setSubPartitionName(rs.getString("sub_part_name"));
                    item.setPartitionOrdinalPosition(rs.getInt("part_id"));
                    item.setSubPartitionOrdinalPosition(rs.getInt("sub_part_id"));
                    // The value column follows the sub-partition method in the same way as in
                    // queryTablePartitions; other methods leave the description empty.
                    if ("LIST".equals(subPartMethod) || "LIST COLUMNS".equals(subPartMethod)) {
                        item.setPartitionDescription(rs.getString("list_val"));
                    } else if ("RANGE".equals(subPartMethod) || "RANGE COLUMNS".equals(subPartMethod)) {
                        item.setPartitionDescription(rs.getString("high_bound_val"));
                    }
                    // Groups by part_id as a string. Example: part_id 3 is stored under "3", with
                    // its list extended row by row in the same way as the table group
                    // sub-partitions.
                    String partId = String.valueOf(item.getPartitionOrdinalPosition());
                    List<AbstractMySqlTablePartition.MySqlPartitionItem> items = subPartMap.getOrDefault(partId, new ArrayList<>());
                    items.add(item);

                    subPartMap.putIfAbsent(partId, items);
                }
                return null;
            }
        });
    }

    @Override
    public ObMySql14xPrimaryKey queryPrimaryKey(AbstractTable table) throws SQLException {
        String sql = sqlMapper.getSql("getPrimaryKey");
        Object[] args = {getSchemaName(), table.getObjectName(), ObjectType.PRIMARY.getName()};
        return jdbcTemplate.query(sql, args, new ResultHandler<ObMySql14xPrimaryKey>() {
            @Override
            public ObMySql14xPrimaryKey extract(ResultSet rs) throws SQLException {
                ObMySql14xPrimaryKey primary = null;
                ObMySql14xSchema schema = (ObMySql14xSchema) table.getSchema();
                while (rs.next()) {
                    // Constraint name and index comment come from the first row; every row then
                    // adds one key column with its ordinal position.
                    if (primary == null) {
                        primary = new ObMySql14xPrimaryKey(schema);
                        primary.setObjectName(table.getObjectName());
                        primary.setConstraintName(rs.getString("CONSTRAINT_NAME"));
                        primary.setIndexComment(rs.getString("INDEX_COMMENT"));
                    }
                    primary.getConstraintColumns().add(new KeyColumn(rs.getString("COLUMN_NAME"), rs.getInt("ORDINAL_POSITION")));
                }
                return primary;
            }
        });
    }

    @Override
    public Map<String, ObMySql14xUniqueKey> queryUniqueMapping(AbstractTable table) throws SQLException {
        String sql = sqlMapper.getSql("getPrimaryKey");
        Object[] args = {getSchemaName(), table.getObjectName(), ObjectType.UNIQUE.getName()};
        Map<String, ObMySql14xUniqueKey> uniqueMapping = jdbcTemplate.queryMap(sql, args,
                new ResultMapHandler<String, ObMySql14xUniqueKey>() {
                    @Override
                    public Map<String, ObMySql14xUniqueKey> extract(ResultSet rs) throws SQLException {
                        ObMySql14xSchema schema = (ObMySql14xSchema) table.getSchema();
                        Map<String, ObMySql14xUniqueKey> uniqueMapping = new LinkedHashMap<>();
                        while (rs.next()) {
                            String constName = rs.getString("CONSTRAINT_NAME");
                            // Rows for the same constraint extend one key; the header is filled
                            // only when the name is first seen, so later rows cannot overwrite it.
                            ObMySql14xUniqueKey unique = uniqueMapping.getOrDefault(constName, new ObMySql14xUniqueKey(schema));
                            if (!uniqueMapping.containsKey(constName)) {
                                unique.setConstraintName(constName);
                                unique.setObjectName(table.getObjectName());
                                unique.setIndexComment(rs.getString("INDEX_COMMENT"));
                                uniqueMapping.put(unique.getConstraintName(), unique);
                            }
                            // Unique key columns always get "ASC" as collation and keep any
                            // SUB_PART prefix length.
                            unique.getConstraintColumns().add(
                                    new KeyColumn(rs.getString("COLUMN_NAME")
                                            , rs.getInt("ORDINAL_POSITION")
                                            , rs.getString("SUB_PART")
                                            , "ASC"));
                        }
                        return uniqueMapping;
                    }
                });
        // old mode
        if (!jdbcTemplate.isCompositeDataSource() && getDbType().isPriorObMysql40()) {
            // Pre-4.0 without a composite data source returns the keys as read, with no index type
            // or partition details.
            log.warn("Index partition of table: {} maybe lost", table.getSchemaObjectName());
            return uniqueMapping;
        }
        // Index types keyed by stripped index name are applied to matching unique keys; names with
        // no matching key are ignored.
        if (getDbType().isPriorObMysql42()) {
            Map<String, String> indexPartitionMap = queryIndexTypeMapping(table.getObjectName());
            if (MapUtils.isNotEmpty(indexPartitionMap)) {
                for (Map.Entry<String, String> entry : indexPartitionMap.entrySet()) {
                    ObMySql14xUniqueKey unique = uniqueMapping.get(entry.getKey());
                    if (unique != null) {
                        unique.setIndexType(entry.getValue());
                    }
                }
            }
        }

        // v4.0: query_index
        if (!getDbType().isPriorObMysql40()) {
            // Partition details are attached only when an index partition name equals a unique
            // constraint name. On versions from 4.0 up to 4.2 both enrichments apply.
            Map<String, ObMySql14xIndexPartition> indexPartitionMapping = queryIndexPartitionMappingV4(table);
            indexPartitionMapping.forEach((indexName, indexPartition) -> {
                ObMySql14xUniqueKey uniqueKey = uniqueMapping.get(indexName);
                if (uniqueKey != null) {
                    uniqueKey.setIndexPartition(indexPartition);
                }
            });
        }
        return uniqueMapping;
    }


    /**
     * Returns one entry per constraint name. If several rows share a name, the last row's check
     * clause is what remains.
     */
    protected Map<String, ObMySql32xCheck> queryCheckMapping(AbstractTable table) throws SQLException {
        String sql = sqlMapper.getSql("getChecks");
        Object[] args = {getSchemaName(), table.getObjectName()};
        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, ObMySql32xCheck>() {
            @Override
            public Map<String, ObMySql32xCheck> extract(ResultSet rs) throws SQLException {
                ObMySql14xSchema schema = (ObMySql14xSchema) table.getSchema();
                Map<String, ObMySql32xCheck> checkMapping = new LinkedHashMap<>();
                while (rs.next()) {
                    String constName = rs.getString("CONSTRAINT_NAME");
                    // The same object is fetched and put back, so repeated names update one check
                    // rather than adding a new one.
                    ObMySql32xCheck check = checkMapping.getOrDefault(constName, new ObMySql32xCheck(schema));
                    check.setObjectName(table.getObjectName());
                    check.setConstraintName(constName);
                    check.setCheckClause(rs.getString("CHECK_CLAUSE"));
                    checkMapping.put(check.getConstraintName(), check);
                }
                return checkMapping;
            }
        });
    }

    /**
     * Returns the name of the table group holding the table, using the pre-4.0 or 4.0+ query.
     */
    public String queryTableGroup(AbstractTable table) throws SQLException {
        if (getDbType().isPriorObMysql40()) {
            return this.queryTableGroupV3(table);
        } else {
            return this.queryTableGroupV4(table);
        }
    }

    /**
     * Returns "" both when the data source is not composite and when the table is in no table
     * group, so callers cannot tell the two cases apart.
     */
    public String queryTableGroupV3(AbstractTable table) throws SQLException {
        if (!jdbcTemplate.isCompositeDataSource()) {
            log.warn("Tablegroup of table: {} maybe lost", table.getSchemaObjectName());
            return "";
        }
        String sql = sqlMapper.getSql("getTableGroup");
        Object[] args = {getSchemaName(), table.getObjectName()};
        return jdbcTemplate.queryFromSysTable(sql, args, new ResultHandler<String>() {
            @Override
            public String extract(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    return rs.getString("TABLEGROUP_NAME");
                } else {
                    return "";
                }
            }
        });
    }

    /**
     * Same lookup through the plain query path. An absent row also gives "".
     */
    public String queryTableGroupV4(AbstractTable table) throws SQLException {
        String sql = sqlMapper.getSql("getTableGroup");
        Object[] args = {getSchemaName(), table.getObjectName()};
        return jdbcTemplate.query(sql, args, new ResultHandler<String>() {
            @Override
            public String extract(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    return rs.getString("TABLEGROUP_NAME");
                } else {
                    return "";
                }
            }
        });
    }

    @Override
    public Map<String, ObMySql14xIndex> queryIndexMapping(AbstractTable table) throws SQLException {
        if (getDbType().isPriorObMysql40()) {
            return queryIndexMappingV3(table);
        } else {
            return queryIndexMappingV4(table);
        }
    }

    /**
     * Rebuilds indexes from one row per index column. The header comes from the first row of each
     * index, and each row adds one key column in result order.
     */
    private Map<String, ObMySql14xIndex> queryIndexes(AbstractTable table) throws SQLException {
        String sql = sqlMapper.getSql("getIndexes");
        Object[] args = {getSchemaName(), table.getObjectName()};

        Map<String, ObMySql14xIndex> indexMapping = jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, ObMySql14xIndex>() {
            @Override
            public Map<String, ObMySql14xIndex> extract(ResultSet rs) throws SQLException {
                ObMySql14xSchema schema = (ObMySql14xSchema) table.getSchema();
                Map<String, ObMySql14xIndex> indexMapping = new LinkedHashMap<>();
                while (rs.next()) {
                    String indexName = rs.getString("INDEX_NAME");
                    // getOrDefault plus the containsKey test ensure one index object per
                    // INDEX_NAME, filled and stored only on its first row.
                    ObMySql14xIndex index = indexMapping.getOrDefault(indexName, new ObMySql14xIndex(schema));
                    if (!indexMapping.containsKey(indexName)) {
                        index.setIndexName(indexName);
                        index.setObjectName(table.getObjectName());
                        index.setIndexSchema(rs.getString("INDEX_SCHEMA"));
                        index.setNonunique(rs.getInt("NON_UNIQUE"));
                        index.setIndexType(rs.getString("INDEX_TYPE"));
                        index.setIndexComment(rs.getString("INDEX_COMMENT"));
                        index.setVisible(rs.getString("IS_VISIBLE"));
                        indexMapping.put(index.getIndexName(), index);
                    }
                    String columnName = rs.getString("COLUMN_NAME");
                    // JDBC getInt returns 0 for SQL NULL, so a missing sequence number becomes 0
                    // rather than null.
                    Integer seqInIndex = rs.getInt("SEQ_IN_INDEX");
                    String subPart = rs.getString("SUB_PART");
                    String collation = rs.getString("COLLATION");

                    /*
                     * 函数索引以表达式作为列名
                     */
                    if (getDbType().isSubsequentFromObMysql42()) {
                        // From 4.2 a non-blank EXPRESSION replaces the column name, so a
                        // function-based index part is compared by its expression text.
                        String expression = rs.getString("EXPRESSION");
                        if (StringUtils.isNotBlank(expression)) {
                            columnName = expression;
                        }
                    }

                    // Prefix length and collation are kept per column, so two indexes on the same
                    // columns but different prefixes or order stay distinct.
                    KeyColumn keyColumn = new KeyColumn(columnName, seqInIndex, subPart, collation);
                    index.getIndexColumns().add(keyColumn);
                }
                return indexMapping;
            }
        });
        return indexMapping;
    }

    /**
     * Pre-4.0: index types come from a separate query and are applied by stripped index name;
     * indexes with no match keep the INDEX_TYPE read from the catalog.
     */
    private Map<String, ObMySql14xIndex> queryIndexMappingV3(AbstractTable table) throws SQLException {
        Map<String, ObMySql14xIndex> indexMapping = queryIndexes(table);
        // old mode
        if (!jdbcTemplate.isCompositeDataSource()) {
            // Without a composite data source the indexes are returned with their catalog index
            // types only.
            log.warn("Index partition of table: {} maybe lost", table.getSchemaObjectName());
            return indexMapping;
        }
        Map<String, String> indexPartitionMap = queryIndexTypeMapping(table.getObjectName());
        if (MapUtils.isNotEmpty(indexPartitionMap)) {
            for (Map.Entry<String, String> entry : indexPartitionMap.entrySet()) {
                ObMySql14xIndex index = indexMapping.get(entry.getKey());
                if (index != null) {
                    index.setIndexType(entry.getValue());
                }
            }
        }

        return indexMapping;
    }

    /**
     * 4.0+: attaches global partitioning details to indexes with the same name; partition entries
     * with no matching index are dropped.
     */
    public Map<String, ObMySql14xIndex> queryIndexMappingV4(AbstractTable table) throws SQLException {
        Map<String, ObMySql14xIndex> indexMapping = queryIndexes(table);
        Map<String, ObMySql14xIndexPartition> indexPartitionMapping =
                queryIndexPartitionMappingV4(table);
        for (Map.Entry<String, ObMySql14xIndexPartition> entry : indexPartitionMapping.entrySet()) {
            String indexName = entry.getKey();
            ObMySql14xIndex index = indexMapping.get(indexName);
            if (index != null) {
                index.setIndexPartition(entry.getValue());
            }
        }
        return indexMapping;

    }

    /**
     * Reads one partitioning header per partitioned index, then loads item, key-column and
     * sub-partition details only for those with GLOBAL locality; other localities keep just the
     * header.
     */
    public Map<String, ObMySql14xIndexPartition> queryIndexPartitionMappingV4(AbstractTable table) throws SQLException {
        Map<String, ObMySql14xIndexPartition> indexPartitionMapping =
                queryPartIndexMap(table);

        for (Map.Entry<String, ObMySql14xIndexPartition> entry : indexPartitionMapping.entrySet()) {
            String indexName = entry.getKey();
            ObMySql14xIndexPartition indexPartition = entry.getValue();
            if ("GLOBAL".equals(indexPartition.getLocality())) {
                indexPartition.getIndexPartitions().addAll(queryIndPartitions(table.getObjectName(), indexName));

                Integer partitioningKeyCount = indexPartition.getPartitioningKeyCount();
                // Key columns are fetched only when the key count is present and positive.
                if (partitioningKeyCount != null && partitioningKeyCount > 0) {
                    indexPartition.getIndexPartitionColumns().addAll(queryIndPartKeyColumns(indexName));
                }

                String subParitioningType = indexPartition.getSubPartitioningType();
                // Sub-partitions need a sub-partitioning type other than null or "NONE"; their key
                // columns additionally need a positive key count.
                if (subParitioningType != null && !"NONE".equals(subParitioningType)) {
                    indexPartition.getIndexSubPartitionMapping().putAll(queryIndSubPartitionMapping(table.getObjectName(), indexName));

                    Integer subPartitioningKeyCountInteger = indexPartition.getSubPartitioningKeyCount();
                    if (subPartitioningKeyCountInteger != null && subPartitioningKeyCountInteger > 0) {
                        indexPartition.getIndexSubPartitionColumns().addAll(queryIndSubPartKeyColumns(indexName));
                    }
                }
            }
        }
        return indexPartitionMapping;
    }

    /**
     * Maps stripped index names to index types from the "getIndTypes" query. Every returned name
     * must start with "__idx_" followed by a segment and an underscore.
     */
    private Map<String, String> queryIndexTypeMapping(String tableName) throws SQLException {
        String sql = sqlMapper.getSql("getIndTypes");
        Object[] args = {getSchemaName(), tableName};

        Map<String, String> indexPartitionMap = new HashMap<>(16);
        jdbcTemplate.queryFromSysTable(sql, args, new ResultHandler<Void>() {
            @Override
            public Void extract(ResultSet rs) throws SQLException {
                while (rs.next()) {
                    String indexName = rs.getString("index_name");
                    // Example: "__idx_500_uk_name" loses the prefix to give "500_uk_name", then
                    // everything up to and including the first underscore, leaving "uk_name". A
                    // remainder without '_' stays whole, since indexOf returns -1.
                    indexName = indexName.substring("__idx_".length());
                    indexName = indexName.substring(indexName.indexOf('_') + 1);
                    // When two raw names strip to the same key, the first row's type is kept.
                    indexPartitionMap.putIfAbsent(indexName, rs.getString("index_type"));
                }
                return null;
            }
        });
        return indexPartitionMap;
    }

    /**
     * Reads the partitioning header of each partitioned index of the table, keyed by INDEX_NAME; a
     * repeated name keeps the last row.
     */
    private Map<String, ObMySql14xIndexPartition> queryPartIndexMap(AbstractTable table) throws SQLException {
        String sql = sqlMapper.getSql("getPartIndexes");
        Object[] args = {getSchemaName(), table.getObjectName()};
        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, ObMySql14xIndexPartition>() {
            @Override
            public Map<String, ObMySql14xIndexPartition> extract(ResultSet rs) throws SQLException {
                ObMySql14xSchema schema = (ObMySql14xSchema) table.getSchema();
                Map<String, ObMySql14xIndexPartition> partIndexMapping = new LinkedHashMap<>();
                while (rs.next()) {
                    ObMySql14xIndexPartition partition = new ObMySql14xIndexPartition(schema);
                    partition.setObjectName(table.getObjectName());
                    partition.setPartitioningType(rs.getString("PARTITIONING_TYPE"));
                    partition.setSubPartitioningType(rs.getString("SUBPARTITIONING_TYPE"));
                    partition.setPartitionCount(rs.getInt("PARTITION_COUNT"));
                    partition.setDefSubPartitionCount(rs.getInt("DEF_SUBPARTITION_COUNT"));
                    partition.setPartitioningKeyCount(rs.getInt("PARTITIONING_KEY_COUNT"));
                    partition.setSubPartitioningKeyCount(rs.getInt("SUBPARTITIONING_KEY_COUNT"));
                    partition.setLocality(rs.getString("LOCALITY"));
                    partition.setAlignment(rs.getString("ALIGNMENT"));
                    // The default tablespace is read only when tablespaces are compared, so the
                    // column is never touched otherwise.
                    if (isChecked(ObjectType.TABLESPACE)) {
                        partition.setDefTablespaceName(rs.getString("DEF_TABLESPACE_NAME"));
                    }
                    partIndexMapping.put(rs.getString("INDEX_NAME"), partition);
                }
                return partIndexMapping;
            }
        });
    }

    /**
     * Returns first-level partition items of one index in result order; tablespace is read only
     * when TABLESPACE is checked.
     */
    private Collection<AbstractOracleIndexPartition.OracleIndexPartitionItem> queryIndPartitions(String tableName,
                                                                                                 String indexName) throws SQLException {
        String sql = sqlMapper.getSql("getIndPartitions");
        Object[] args;
        // For the OBMYSQL_14 type with DbType.OBMYSQL_4102.isPriorFrom(dbType) the SQL takes
        // schema, table and index; otherwise only schema and index. The arguments must match the
        // SQL loaded for that version.
        if (DbType.OBMYSQL_14.getType().equalsIgnoreCase(this.dbType.getType())
                && DbType.OBMYSQL_4102.isPriorFrom(this.dbType)) {
            args = new Object[]{getSchemaName(), tableName, indexName};
        } else {
            args = new Object[]{getSchemaName(), indexName};
        }
        return jdbcTemplate.queryList(sql, args, new ResultsHandler<AbstractOracleIndexPartition.OracleIndexPartitionItem>() {
            @Override
            public Collection<AbstractOracleIndexPartition.OracleIndexPartitionItem> extract(ResultSet rs)
                    throws SQLException {
                Collection<AbstractOracleIndexPartition.OracleIndexPartitionItem> items = new ArrayList<>();
                while (rs.next()) {
                    AbstractOracleIndexPartition.OracleIndexPartitionItem item = new AbstractOracleIndexPartition.OracleIndexPartitionItem();
                    item.setLogging(rs.getString("LOGGING"));
                    item.setInterval(rs.getString("INTERVAL"));
                    item.setComposite(rs.getString("COMPOSITE"));
                    item.setHighValue(rs.getString("HIGH_VALUE"));
                    item.setParameters(rs.getString("PARAMETERS"));
                    item.setCompression(rs.getString("COMPRESSION"));
                    item.setPartitionName(rs.getString("PARTITION_NAME"));
                    item.setDomidxOpstatus(rs.getString("DOMIDX_OPSTATUS"));
                    item.setHighValueLength(rs.getInt("HIGH_VALUE_LENGTH"));
                    item.setSubPartitionCount(rs.getInt("SUBPARTITION_COUNT"));
                    item.setPartitionPosition(rs.getInt("PARTITION_POSITION"));
                    if (isChecked(ObjectType.TABLESPACE)) {
                        item.setTablespaceName(rs.getString("TABLESPACE_NAME"));
                    }
                    items.add(item);
                }
                return items;
            }
        });
    }

    /**
     * Returns the index's partitioning key columns in result order, each tagged with the index
     * name.
     */
    private Collection<AbstractOracleIndexPartition.OracleIndexPartitionColumn> queryIndPartKeyColumns(String indexName) throws SQLException {
        String sql = sqlMapper.getSql("getIndPartKeyColumns");
        Object[] args = {getSchemaName(), indexName};
        return jdbcTemplate.queryList(sql, args, new ResultsHandler<AbstractOracleIndexPartition.OracleIndexPartitionColumn>() {
            @Override
            public Collection<AbstractOracleIndexPartition.OracleIndexPartitionColumn> extract(ResultSet rs)
                    throws SQLException {
                Collection<AbstractOracleIndexPartition.OracleIndexPartitionColumn> columns = new ArrayList<>();
                while (rs.next()) {
                    AbstractOracleIndexPartition.OracleIndexPartitionColumn column = new AbstractOracleIndexPartition.OracleIndexPartitionColumn();
                    // The index name is stored as the column's name, so each entry pairs the index
                    // with one key column and its position.
                    column.setName(indexName);
                    column.setColumnName(rs.getString("COLUMN_NAME"));
                    column.setColumnPosition(rs.getInt("COLUMN_POSITION"));
                    columns.add(column);
                }
                return columns;
            }
        });

    }

    /**
     * Groups sub-partition items of one index by parent partition name, using the same
     * version-dependent argument choice as queryIndPartitions.
     */
    private Map<String, List<AbstractOracleIndexPartition.OracleIndexPartitionItem>> queryIndSubPartitionMapping(String tableName,
                                                                                                                 String indexName) throws SQLException {
        String sql = sqlMapper.getSql("getIndSubPartitions");
        Object[] args;
        if (DbType.OBMYSQL_14.getType().equalsIgnoreCase(this.dbType.getType())
                && DbType.OBMYSQL_4102.isPriorFrom(this.dbType)) {
            args = new Object[]{getSchemaName(), tableName, indexName};
        } else {
            args = new Object[]{getSchemaName(), indexName};
        }

        ResultMapHandler<String, List<AbstractOracleIndexPartition.OracleIndexPartitionItem>> handler = new ResultMapHandler<String, List<AbstractOracleIndexPartition.OracleIndexPartitionItem>>() {
            @Override
            public Map<String, List<AbstractOracleIndexPartition.OracleIndexPartitionItem>> extract(ResultSet rs)
                    throws SQLException {
                Map<String, List<AbstractOracleIndexPartition.OracleIndexPartitionItem>> subPartMapping = new LinkedHashMap<>();
                while (rs.next()) {
                    String partName = rs.getString("PARTITION_NAME");
                    // A new list is created for an unseen partition name and stored after its
                    // first item, then reused for later rows of the same partition.
                    List<AbstractOracleIndexPartition.OracleIndexPartitionItem> items = subPartMapping.getOrDefault(partName,
                            new ArrayList<>());
                    AbstractOracleIndexPartition.OracleIndexPartitionItem item = new AbstractOracleIndexPartition.OracleIndexPartitionItem();

                    item.setPartitionName(partName);
                    item.setSubPartitionName(rs.getString("SUBPARTITION_NAME"));
                    item.setHighValue(rs.getString("HIGH_VALUE"));
                    item.setHighValueLength(rs.getInt("HIGH_VALUE_LENGTH"));
                    item.setSubPartitionPosition(rs.getInt("SUBPARTITION_POSITION"));
                    item.setLogging(rs.getString("LOGGING"));
                    item.setCompression(rs.getString("COMPRESSION"));
                    if (isChecked(ObjectType.TABLESPACE)) {
                        item.setTablespaceName(rs.getString("TABLESPACE_NAME"));
                    }
                    items.add(item);
                    subPartMapping.putIfAbsent(partName, items);
                }
                return subPartMapping;
            }
        };
        return jdbcTemplate.queryMap(sql, args, handler);
    }

    /**
     * Same as queryIndPartKeyColumns but for sub-partitioning key columns, loaded from the
     * "getIndSubPartKeyColumns" SQL.
     */
    private Collection<AbstractOracleIndexPartition.OracleIndexPartitionColumn> queryIndSubPartKeyColumns(String indexName) throws SQLException {
        String sql = sqlMapper.getSql("getIndSubPartKeyColumns");
        Object[] args = {getSchemaName(), indexName};
        ResultsHandler<AbstractOracleIndexPartition.OracleIndexPartitionColumn> handler = new ResultsHandler<AbstractOracleIndexPartition.OracleIndexPartitionColumn>() {
            @Override
            public Collection<AbstractOracleIndexPartition.OracleIndexPartitionColumn> extract(ResultSet rs)
                    throws SQLException {
                Collection<AbstractOracleIndexPartition.OracleIndexPartitionColumn> columns = new ArrayList<>();
                while (rs.next()) {
                    AbstractOracleIndexPartition.OracleIndexPartitionColumn column = new AbstractOracleIndexPartition.OracleIndexPartitionColumn();
                    column.setName(indexName);
                    column.setColumnName(rs.getString("COLUMN_NAME"));
                    column.setColumnPosition(rs.getInt("COLUMN_POSITION"));
                    columns.add(column);
                }
                return columns;
            }
        };
        return jdbcTemplate.queryList(sql, args, handler);
    }


    @Override
    public Map<String, ObMySql14xForeignKey> queryForeignMapping(AbstractTable table) throws SQLException {
        if (!jdbcTemplate.isCompositeDataSource()) {
            log.error("Foreign keys of table: {} maybe lost", table.getSchemaObjectName());
            return Maps.newLinkedHashMap();
        }

        String sql = sqlMapper.getSql("getForeignKeys");
        Object[] args = {getSchemaName(), table.getObjectName()};
        // Both paths bind schema and table and share extractForeignInternal; only the jdbcTemplate
        // entry point changes with the version.
        if (getDbType().isPriorObMysql40()) {
            return jdbcTemplate.queryMapFromSysTable(sql, args,
                    rs -> extractForeignInternal(table, rs));
        } else {
            return jdbcTemplate.queryMap(sql, args,
                    rs -> extractForeignInternal(table, rs));
        }

    }

    /**
     * Groups rows into one foreign key per constraint name, with referencing and referenced
     * columns kept in matching position order.
     */
    private Map<String, ObMySql14xForeignKey> extractForeignInternal(AbstractTable table, ResultSet rs) throws SQLException {
        ObMySql14xSchema schema = (ObMySql14xSchema) table.getSchema();
        Map<String, ObMySql14xForeignKey> foreignMap = new LinkedHashMap<>();
        // Fallback position counter shared across the whole result set and never reset per
        // constraint.
        int index = 0;
        while (rs.next()) {
            String constName = rs.getString("CONSTRAINT_NAME");
            ObMySql14xForeignKey foreign = foreignMap.getOrDefault(constName, new ObMySql14xForeignKey(schema));
            if (!foreignMap.containsKey(constName)) {
                foreign.setConstraintName(constName);
                foreign.setObjectName(table.getObjectName());
                foreign.setDeleteRule(rs.getString("DELETE_RULE"));
                foreign.setUpdateRule(rs.getString("UPDATE_RULE"));
                foreign.setRefTableOwner(rs.getString("REFERENCED_TABLE_SCHEMA"));
                foreign.setRefTableName(rs.getString("REFERENCED_TABLE_NAME"));
                foreignMap.put(foreign.getConstraintName(), foreign);
            }

            int pos = rs.getInt("ORDINAL_POSITION");
            // A position of -1 is replaced by the next counter value. Example: two such rows get 0
            // and 1, even if they belong to different constraints.
            if (pos == -1) {
                pos = index++;
            }
            foreign.getForeignColumns().add(new KeyColumn(rs.getString("COLUMN_NAME"), pos));
            foreign.getReferencedColumns().add(new KeyColumn(rs.getString("REFERENCED_COLUMN_NAME"), pos));

            // Both lists are re-sorted after every row, so they stay ordered by position;
            // List.sort is stable, so equal positions keep their arrival order.
            foreign.getForeignColumns().sort(Comparator.comparingInt(KeyColumn::getOrdinalPosition));
            foreign.getReferencedColumns().sort(Comparator.comparingInt(KeyColumn::getOrdinalPosition));
        }
        return foreignMap;
    }

    @Override
    public Map<String, ObMySql14xView> queryViewMapping(AbstractSchema schema) throws SQLException {
        String sql = this.bindings(ObjectType.VIEW, sqlMapper.getSql("getViews"));
        Object[] args = {getSchemaName()};
        args = ArrayUtils.merge(args, getFilterValue(ObjectType.VIEW));
        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, ObMySql14xView>() {
            @Override
            public Map<String, ObMySql14xView> extract(ResultSet rs) throws SQLException {
                Map<String, ObMySql14xView> viewMap = new LinkedHashMap<>();
                while (rs.next()) {
                    ObMySql14xView view = new ObMySql14xView((ObMySql14xSchema) schema);
                    view.setObjectName(rs.getString("TABLE_NAME"));
                    view.setCheckOption(rs.getString("CHECK_OPTION"));
                    view.setText(rs.getString("VIEW_DEFINITION"));
                    viewMap.put(view.getObjectName(), view);
                }
                return viewMap;
            }
        });
    }


    @Override
    public Map<String, ObMySql14xFunction> queryFunctionMapping(AbstractSchema schema) throws SQLException {
        String sql = this.bindings(ObjectType.FUNCTION, sqlMapper.getSql("getRoutines"));
        // The second argument is the enum constant name FUNCTION, which "getRoutines" uses as the
        // routine type; procedures share this SQL with PROCEDURE.
        Object[] args = {getSchemaName(), ObjectType.FUNCTION.name()};
        args = ArrayUtils.merge(args, getFilterValue(ObjectType.FUNCTION));
        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, ObMySql14xFunction>() {
            @Override
            public Map<String, ObMySql14xFunction> extract(ResultSet rs) throws SQLException {
                Map<String, ObMySql14xFunction> functionMap = new LinkedHashMap<>();
                Map<String, ObMySql14xRoutine> routineMap = new LinkedHashMap<>();
                while (rs.next()) {
                    String routineName = rs.getString("ROUTINE_NAME");
                    // Every row for a routine re-sets its scalar fields, so the last row's values
                    // remain, which is harmless when rows repeat them.
                    ObMySql14xRoutine routine = routineMap.getOrDefault(routineName, new ObMySql14xRoutine());
                    routine.setRoutineName(routineName);
                    routine.setRoutineType(rs.getString("ROUTINE_TYPE"));
                    routine.setCharacterSetName(rs.getString("CHARACTER_SET_NAME"));
                    routine.setCollationName(rs.getString("COLLATION_NAME"));
                    routine.setRoutineDefinition(rs.getString("ROUTINE_DEFINITION"));
                    routine.setIsDeterministic(rs.getString("IS_DETERMINISTIC"));
                    routine.setSecurityType(rs.getString("SECURITY_TYPE"));
                    routine.setDefiner(rs.getString("DEFINER"));

                    AbstractMySqlRoutine.RoutineParam routineParam = new AbstractMySqlRoutine.RoutineParam();
                    String parameterName = rs.getString("PARAMETER_NAME");
                    // A row with a blank parameter name carries the routine-level
                    // PARAM_IDENTIFIER. Each other row appends one parameter, so rows (blank, a,
                    // b) give parameters [a, b].
                    if (StringUtils.isBlank(parameterName)) {
                        routine.setDtdIdentifier(rs.getString("PARAM_IDENTIFIER"));
                    } else {
                        routineParam.setParameterName(rs.getString("PARAMETER_NAME"));
                        routineParam.setParameterMode(rs.getString("PARAMETER_MODE"));
                        routineParam.setDtdIdentifier(rs.getString("PARAM_IDENTIFIER"));
                        routine.getParameters().add(routineParam);
                    }

                    routineMap.put(routineName, routine);
                }

                // Functions are built only after all rows are read, so each holds its complete
                // parameter list, in the name order of first appearance.
                for (final ObMySql14xRoutine routine : routineMap.values()) {
                    ObMySql14xFunction function = new ObMySql14xFunction((ObMySql14xSchema) schema, routine);
                    function.setObjectName(routine.getRoutineName());
                    functionMap.put(function.getObjectName(), function);
                }
                return functionMap;
            }
        });
    }

    @Override
    public Map<String, ObMySql32xTrigger> queryTriggerMapping(AbstractSchema schema) throws SQLException {
        String sql = this.bindings(ObjectType.TRIGGER, sqlMapper.getSql("getTriggers"));
        Object[] args = {getSchemaName()};
        args = ArrayUtils.merge(args, getFilterValue(ObjectType.TRIGGER));
        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, ObMySql32xTrigger>() {
            @Override
            public Map<String, ObMySql32xTrigger> extract(ResultSet rs) throws SQLException {
                Map<String, ObMySql32xTrigger> triggerMap = new LinkedHashMap<>();
                while (rs.next()) {
                    ObMySql32xTrigger trigger = new ObMySql32xTrigger((ObMySql14xSchema) schema);
                    trigger.setObjectName(rs.getString("TRIGGER_NAME"));
                    trigger.setActionTiming(rs.getString("ACTION_TIMING"));
                    trigger.setActionStatement(rs.getString("ACTION_STATEMENT"));
                    trigger.setEventObjectSchema(rs.getString("EVENT_OBJECT_SCHEMA"));
                    trigger.setEventObjectTable(rs.getString("EVENT_OBJECT_TABLE"));
                    trigger.setEventManipulation(rs.getString("EVENT_MANIPULATION"));
                    triggerMap.put(trigger.getObjectName(), trigger);
                }
                return triggerMap;
            }
        });
    }


    @Override
    public Map<String, ObMySql14xProcedure> queryProcedureMapping(AbstractSchema schema) throws SQLException {
        String sql = this.bindings(ObjectType.PROCEDURE, sqlMapper.getSql("getRoutines"));
        Object[] args = {getSchemaName(), ObjectType.PROCEDURE.name()};
        args = ArrayUtils.merge(args, getFilterValue(ObjectType.PROCEDURE));
        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, ObMySql14xProcedure>() {
            @Override
            public Map<String, ObMySql14xProcedure> extract(ResultSet rs) throws SQLException {
                Map<String, ObMySql14xProcedure> procedureMap = new LinkedHashMap<>();
                Map<String, ObMySql14xRoutine> routineMap = new LinkedHashMap<>();
                while (rs.next()) {
                    String routineName = rs.getString("ROUTINE_NAME");
                    ObMySql14xRoutine routine = routineMap.getOrDefault(routineName, new ObMySql14xRoutine());
                    routine.setRoutineName(routineName);
                    routine.setRoutineType(rs.getString("ROUTINE_TYPE"));
                    routine.setCharacterSetName(rs.getString("CHARACTER_SET_NAME"));
                    routine.setCollationName(rs.getString("COLLATION_NAME"));
                    routine.setRoutineDefinition(rs.getString("ROUTINE_DEFINITION"));
                    routine.setIsDeterministic(rs.getString("IS_DETERMINISTIC"));
                    routine.setSecurityType(rs.getString("SECURITY_TYPE"));
                    routine.setDefiner(rs.getString("DEFINER"));
                    AbstractMySqlRoutine.RoutineParam routineParam =
                            new AbstractMySqlRoutine.RoutineParam();
                    String parameterName = rs.getString("PARAMETER_NAME");
                    if (StringUtils.isBlank(parameterName)) {
                        routine.setDtdIdentifier(rs.getString("PARAM_IDENTIFIER"));
                    } else {
                        routineParam.setParameterName(rs.getString("PARAMETER_NAME"));
                        routineParam.setParameterMode(rs.getString("PARAMETER_MODE"));
                        routineParam.setDtdIdentifier(rs.getString("PARAM_IDENTIFIER"));
                        routine.getParameters().add(routineParam);
                    }
                    routineMap.put(routineName, routine);
                }

                for (final ObMySql14xRoutine routine : routineMap.values()) {
                    ObMySql14xProcedure procedure = new ObMySql14xProcedure((ObMySql14xSchema) schema, routine);
                    procedure.setObjectName(routine.getRoutineName());
                    procedureMap.put(procedure.getObjectName(), procedure);
                }
                return procedureMap;
            }
        });
    }


}
