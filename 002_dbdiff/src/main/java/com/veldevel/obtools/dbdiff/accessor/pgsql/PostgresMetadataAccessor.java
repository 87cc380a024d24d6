/*
 * Reads a PostgreSQL schema's metadata through SQL that is looked up by name from the inherited
 * sqlMapper and run on the inherited jdbcTemplate, turning each result row into a model object.
 * queryMetadata drives the work: it loads the schema row first, stops with an empty database if
 * none is found, then fills dependencies, tablespaces, tables, views and sequences according to
 * the configuration flags. Tables are listed by one query, after which one task per table is
 * submitted to a thread pool to fetch its columns, keys, partitions, checks, indexes and foreign
 * keys, and the call blocks until those tasks end. Constraints and indexes that span several rows
 * are grouped by name into insertion-ordered maps, with one key column added per row.
 */
package com.veldevel.obtools.dbdiff.accessor.pgsql;

import com.veldevel.obtools.common.template.ExecutorTemplate;
import com.veldevel.obtools.common.time.Stopwatch;
import com.veldevel.obtools.common.utils.ArrayUtils;
import com.veldevel.obtools.common.utils.MapUtils;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.accessor.AbstractMetadataAccessor;
import com.veldevel.obtools.dbdiff.configure.Configure;
import com.veldevel.obtools.dbdiff.constants.SqlConst;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.jdbc.ResultHandler;
import com.veldevel.obtools.dbdiff.jdbc.ResultMapHandler;
import com.veldevel.obtools.dbdiff.jdbc.ResultsHandler;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractTable;
import com.veldevel.obtools.dbdiff.model.base.KeyColumn;
import com.veldevel.obtools.dbdiff.model.pgsql.PostgresCheck;
import com.veldevel.obtools.dbdiff.model.pgsql.PostgresColumn;
import com.veldevel.obtools.dbdiff.model.pgsql.PostgresDatabase;
import com.veldevel.obtools.dbdiff.model.pgsql.PostgresDependency;
import com.veldevel.obtools.dbdiff.model.pgsql.PostgresForeignKey;
import com.veldevel.obtools.dbdiff.model.pgsql.PostgresIndex;
import com.veldevel.obtools.dbdiff.model.pgsql.PostgresPrimaryKey;
import com.veldevel.obtools.dbdiff.model.pgsql.PostgresSchema;
import com.veldevel.obtools.dbdiff.model.pgsql.PostgresSequence;
import com.veldevel.obtools.dbdiff.model.pgsql.PostgresTable;
import com.veldevel.obtools.dbdiff.model.pgsql.PostgresTablePartition;
import com.veldevel.obtools.dbdiff.model.pgsql.PostgresTablespace;
import com.veldevel.obtools.dbdiff.model.pgsql.PostgresUniqueKey;
import com.veldevel.obtools.dbdiff.model.pgsql.PostgresView;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Postgres MetadataAccessor
 */
public class PostgresMetadataAccessor extends AbstractMetadataAccessor {

    /**
     * Shared by all instances and also used from the per-table tasks that run on pool threads.
     */
    private static final Logger log = LoggerFactory.getLogger(PostgresMetadataAccessor.class);

    /**
     * The query templates, the JDBC template, the schema name and the object filters all come from
     * the base class built on this configuration; this class keeps no state of its own besides the
     * logger.
     */
    public PostgresMetadataAccessor(Configure configure) {
        super(configure);
    }

    /**
     * Builds the database model step by step, and each later step uses the schema object loaded
     * first. Sections for object types that isChecked rejects leave their mapping untouched. The
     * stopwatch is reset before each timed section, so each log line reports only the elapsed time
     * of that section.
     */
    @Override
    public PostgresDatabase queryMetadata() throws Exception {
        // Created unstarted because the schema lookup itself is not timed; timing begins at the
        // first reset().start().
        Stopwatch stopwatch = Stopwatch.createUnstarted();
        // Obtain schema information.
        PostgresSchema schema = querySchema();
        // The database object is built before the null check, so the method returns a non-null
        // database even when the schema is missing.
        PostgresDatabase database = new PostgresDatabase(schema);
        // A missing schema ends the work early: the returned database holds a null schema, and no
        // dependency, table, view, sequence or tablespace query runs.
        if (schema == null) {
            log.error("Schema: {} was not found", getSchemaName());
            return database;
        }
        stopwatch.reset().start();
        // Dependencies are loaded only when the global flag asks for them, but checkReference runs
        // on the database either way; with the flag off it sees whatever the dependency collection
        // already holds, and the log line below reports that size.
        if (getGlobal().isComputeDependencies()) {
            database.getDependencies().addAll(queryDependencies(schema));
        }
        // Reference Check
        super.checkReference(database);
        log.info("Query {} dependencies elapsed {}", database.getDependencies().size(), stopwatch);

        // tablespaces
        if (isChecked(ObjectType.TABLESPACE)) {
            stopwatch.reset().start();
            database.getTablespaceMapping().putAll(queryTablespaceMapping(schema));
            log.info("Query {} tablespaces elapsed {}", database.getTablespaceMapping().size(), stopwatch);
        }
        // tables
        if (isChecked(ObjectType.TABLE)) {
            stopwatch.reset().start();
            // queryTableMapping returns only after its per-table tasks have been waited for, so
            // the tables put here have already had their column, key, check, index and foreign key
            // queries run.
            database.getTableMapping().putAll(queryTableMapping(schema));
            log.info("Query {} tables elapsed {}", database.getTableMapping().size(), stopwatch);
        }
        // views
        if (isChecked(ObjectType.VIEW)) {
            stopwatch.reset().start();
            database.getViewMapping().putAll(queryViewMapping(schema));
            log.info("Query {} views elapsed {}", database.getViewMapping().size(), stopwatch);
        }
        // Sequences
        if (isChecked(ObjectType.SEQUENCE)) {
            stopwatch.reset().start();
            database.getSequenceMapping().putAll(querySequenceMapping(schema));
            log.info("Query {} sequences elapsed {}", database.getSequenceMapping().size(), stopwatch);
        }

        return database;
    }

    /**
     * Looks the schema up by the configured name and fills a PostgresSchema from the first row
     * only; extra rows are ignored. The object is created with the configured name before
     * rs.next(), then its schema name is overwritten by the value the database reports. When the
     * query returns no rows the result is null, which queryMetadata treats as a missing schema.
     */
    @Override
    public PostgresSchema querySchema() throws SQLException {
        String sql = sqlMapper.getSql("getSchema");
        Object[] args = {getSchemaName()};
        return jdbcTemplate.query(sql, args, new ResultHandler<PostgresSchema>() {
            @Override
            public PostgresSchema extract(ResultSet rs) throws SQLException {
                PostgresSchema schema = new PostgresSchema(getGlobal(), getDbType(), getSchemaName());
                if (rs.next()) {
                    schema.setCatalogName(rs.getString("catalog_name"));
                    schema.setSchemaName(rs.getString("schema_name"));
                    schema.setSchemaOwner(rs.getString("schema_owner"));
                    schema.setDefaultCharacterSetCatalog(rs.getString("default_character_set_catalog"));
                    schema.setDefaultCharacterSetSchema(rs.getString("default_character_set_schema"));
                    schema.setDefaultCharacterSetName(rs.getString("default_character_set_name"));
                    schema.setSqlPath(rs.getString("sql_path"));
                    return schema;
                }
                return null;
            }
        });
    }

    /**
     * Returns the dependency rows of the configured schema as PostgresDependency objects tied to
     * the given schema, which must be a PostgresSchema because it is cast inside the handler. Rows
     * whose object type or referenced object type is null are logged as warnings and left out, so
     * the list can be shorter than the result set; an empty result gives an empty list.
     */
    @Override
    public Collection<PostgresDependency> queryDependencies(AbstractSchema schema) throws SQLException {
        String sql = sqlMapper.getSql("getDependencies");
        Object[] args = {getSchemaName()};
        return jdbcTemplate.queryList(sql, args, new ResultsHandler<PostgresDependency>() {
            @Override
            public Collection<PostgresDependency> extract(ResultSet rs) throws SQLException {
                PostgresSchema target = (PostgresSchema) schema;
                List<PostgresDependency> dependencies = new ArrayList<>();
                while (rs.next()) {
                    PostgresDependency dependency = new PostgresDependency(target);
                    dependency.setObjType(rs.getString("obj_type"));
                    dependency.setObjName(rs.getString("obj_name"));
                    dependency.setRefObjType(rs.getString("ref_type"));
                    dependency.setRefObjOwner(rs.getString("ref_owner"));
                    dependency.setRefObjName(rs.getString("ref_name"));
                    if (dependency.getObjType() == null || dependency.getRefObjType() == null) {
                        log.warn("ObjType: {} RefObjType: {}",
                                dependency.getObjType(), dependency.getRefObjType());
                    } else {
                        dependencies.add(dependency);
                    }
                }
                return dependencies;
            }
        });
    }

    /**
     * The SQL text is passed through bindings for the TABLESPACE type, and the TABLESPACE filter
     * values are merged with the schema name into the argument array. Rows are keyed by spcname in
     * result order; since a LinkedHashMap keeps the first insertion position, a repeated name
     * keeps its first position but the object from its last row.
     */
    @Override
    public Map<String, PostgresTablespace> queryTablespaceMapping(AbstractSchema schema) throws SQLException {
        String sql = bindings(ObjectType.TABLESPACE, sqlMapper.getSql("getTablespaces"));
        Object[] args = {getSchemaName()};
        args = ArrayUtils.merge(args, getFilterValue(ObjectType.TABLESPACE));
        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, PostgresTablespace>() {
            @Override
            public Map<String, PostgresTablespace> extract(ResultSet rs) throws SQLException {
                Map<String, PostgresTablespace> tablespaceMap = new LinkedHashMap<>();
                while (rs.next()) {
                    // Both the generic object name and spcName are read from spcname, so the map
                    // key and the tablespace name always agree.
                    PostgresTablespace tablespace = new PostgresTablespace((PostgresSchema) schema);
                    tablespace.setObjectName(rs.getString("spcname"));
                    tablespace.setSpcOwner(rs.getString("spcowner"));
                    tablespace.setSpcName(rs.getString("spcname"));
                    tablespace.setSpcAcl(rs.getString("spcacl"));
                    tablespace.setSpcOptions(rs.getString("spcoptions"));
                    tablespace.setSpcLocation(rs.getString("spclocation"));
                    tablespaceMap.put(tablespace.getObjectName(), tablespace);
                }
                return tablespaceMap;
            }
        });
    }

    /**
     * Works in two phases: one query, filtered by the TABLE filter values, lists the schema's
     * tables into a map keyed by table name in result order; then the attributes of each listed
     * table are fetched in parallel and the same map is returned.
     */
    @Override
    public Map<String, PostgresTable> queryTableMapping(AbstractSchema schema) throws SQLException {
        String sql = bindings(ObjectType.TABLE, sqlMapper.getSql("getTables"));
        Object[] args = {getSchemaName()};
        args = ArrayUtils.merge(args, getFilterValue(ObjectType.TABLE));
        Map<String, PostgresTable> tableMap = jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, PostgresTable>() {
            @Override
            public Map<String, PostgresTable> extract(ResultSet rs) throws SQLException {
                Map<String, PostgresTable> tableMap = new LinkedHashMap<>();
                while (rs.next()) {
                    PostgresTable table = new PostgresTable((PostgresSchema) schema);
                    table.setObjectName(rs.getString("table_name"));
                    table.setTableCatalog(rs.getString("table_catalog"));
                    table.setTableSchema(rs.getString("table_schema"));
                    table.setTableName(rs.getString("table_name"));
                    table.setTableType(rs.getString("table_type"));
                    table.setSelfReferencingColumnName(rs.getString("self_referencing_column_name"));
                    table.setReferenceGeneration(rs.getString("reference_generation"));
                    table.setUserDefinedTypeCatalog(rs.getString("user_defined_type_catalog"));
                    table.setUserDefinedTypeSchema(rs.getString("user_defined_type_schema"));
                    table.setUserDefinedTypeName(rs.getString("user_defined_type_name"));
                    table.setIsInsertableInto(rs.getString("is_insertable_into"));
                    table.setIsTyped(rs.getString("is_typed"));
                    table.setCommitAction(rs.getString("commit_action"));
                    // relhassubclass is kept as a string; the attribute phase compares it with
                    // "YES" to decide whether to load partition details.
                    table.setRelHasSubClass(rs.getString("relhassubclass"));
                    table.setTableComment(rs.getString("description"));
                    tableMap.put(table.getObjectName(), table);
                }
                return tableMap;
            }
        });
        // An empty result is logged and returned at once, before any ExecutorTemplate is created
        // or any task submitted.
        if (MapUtils.isEmpty(tableMap)) {
            log.warn("No tables were found in the schema [ {} ]", getSchemaName());
            return tableMap;
        }
        // Each table gets its own task, and each task writes only into its own table object, while
        // the shared AtomicInteger counts the tables still outstanding for the progress log.
        // Example: with 3 tables the finishing tasks log Remain: 2, then 1, then 0 in completion
        // order, whichever table ends first.
        ExecutorTemplate<Object> template = new ExecutorTemplate<Object>("DBCat-ThreadPool-");
        final Collection<PostgresTable> tables = tableMap.values();
        AtomicInteger total = new AtomicInteger(tables.size());
        for (PostgresTable table : tables) {
            template.submit(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // The stopwatch covers every attribute query of this one table, and the
                    // elapsed time is recorded under the table's simple name through monitor().
                    Stopwatch stopwatch = Stopwatch.createStarted();
                    // Create table attribute data
                    table.getColumnMapping().putAll(queryColumnMapping(table));
                    table.setPrimaryKey(queryPrimaryKey(table));
                    table.getUniqueMapping().putAll(queryUniqueMapping(table));
                    // Table partition
                    if ("YES".equals(table.getRelHasSubClass())) {
                        table.setTablePartition(queryTablePartition(table));
                    }
                    table.getCheckMapping().putAll(queryCheckMapping(table));
                    table.getIndexMapping().putAll(queryIndexMapping(table));
                    table.getForeignMapping().putAll(queryForeignMapping(table));
                    monitor().recordQueryMetadataTime(ObjectType.TABLE, table.getSimpleObjectName(), stopwatch.getTime());
                    log.info("Query table: \"{}\" attr finished. Remain: {}", table.getObjectName(), total.decrementAndGet());
                    return null;
                }
            });
        }
        // Blocks until the submitted tasks complete, so the returned map is read only after the
        // attribute queries of its tables have run.
        template.waitForResult();
        return tableMap;
    }

    /**
     * Loads one table's columns keyed by column name in result order, then passes the map through
     * fillColumnGisExtra. Each column's objectName is set to the table's name, not the column's.
     * Integer attributes read with getInt become 0 when the database value is SQL NULL, so for
     * example a numeric column with no character length ends up with characterMaximumLength 0.
     */
    @Override
    public Map<String, PostgresColumn> queryColumnMapping(AbstractTable table) throws SQLException {
        String sql = sqlMapper.getSql("getColumns");
        Object[] args = {getSchemaName(), table.getObjectName()};
        Map<String, PostgresColumn> columnMap = jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, PostgresColumn>() {
            @Override
            public Map<String, PostgresColumn> extract(ResultSet rs) throws SQLException {
                PostgresSchema schema = (PostgresSchema) table.getSchema();
                Map<String, PostgresColumn> columnMap = new LinkedHashMap<>();
                while (rs.next()) {
                    PostgresColumn column = new PostgresColumn(schema);
                    column.setObjectName(table.getObjectName());
                    column.setColumnName(rs.getString("column_name"));
                    column.setOrdinalPosition(rs.getInt("ordinal_position"));
                    column.setColumnDefault(rs.getString("column_default"));
                    column.setNullable(rs.getString("is_nullable"));
                    column.setDataType(rs.getString("data_type"));
                    column.setCharacterMaximumLength(rs.getInt("character_maximum_length"));
                    column.setCharacterOctetLength(rs.getInt("character_octet_length"));
                    column.setNumericPrecision(rs.getInt("numeric_precision"));
                    column.setNumericPrecisionRadix(rs.getInt("numeric_precision_radix"));
                    column.setNumericScale(rs.getInt("numeric_scale"));
                    column.setDatetimePrecision(rs.getInt("datetime_precision"));
                    column.setCharacterSetCatalog(rs.getString("character_set_catalog"));
                    column.setCharacterSetSchema(rs.getString("character_set_schema"));
                    column.setCharacterSetName(rs.getString("character_set_name"));
                    column.setCollationCatalog(rs.getString("collation_catalog"));
                    column.setCollationSchema(rs.getString("collation_schema"));
                    column.setCollationName(rs.getString("collation_name"));
                    column.setUdtName(rs.getString("udt_name"));
                    column.setIsSelfReferencing(rs.getString("is_self_referencing"));
                    column.setIsIdentity(rs.getString("is_identity"));
                    column.setIdentityGeneration(rs.getString("identity_generation"));
                    // A column gets an identity sequence only when is_identity is exactly "YES"
                    // and identity_generation is not blank; the identity start, increment,
                    // maximum, minimum and cycle flag are copied into a PostgresSequence stored as
                    // the column's identity expression, separate from the owned sequence handled
                    // below.
                    String identityGen = column.getIdentityGeneration();
                    if ("YES".equals(column.getIsIdentity()) && StringUtils.isNotBlank(identityGen)) {
                        PostgresSequence identityExpr = new PostgresSequence(schema);
                        identityExpr.setStart(rs.getBigDecimal("identity_start"));
                        identityExpr.setIncrement(rs.getBigDecimal("identity_increment"));
                        identityExpr.setMaxValue(rs.getBigDecimal("identity_maximum"));
                        identityExpr.setMinValue(rs.getBigDecimal("identity_minimum"));
                        identityExpr.setCycle(rs.getString("identity_cycle"));

                        column.setIdentityExpr(identityExpr);
                    }
                    column.setIsGenerated(rs.getString("is_generated"));
                    column.setGenerationExpression(rs.getString("generation_expression"));
                    column.setIsUpdatable(rs.getString("is_updatable"));
                    column.setColumnComment(rs.getString("description"));
                    // A non-blank sequence_name gives the column a sequence whose start is read
                    // from the nextval column of the row; a null or blank name leaves the column
                    // without a sequence.
                    String sequenceName = rs.getString("sequence_name");
                    if (StringUtils.isNotBlank(sequenceName)) {
                        PostgresSequence sequence = new PostgresSequence(schema);
                        sequence.setSequenceName(sequenceName);
                        sequence.setCycle(rs.getString("cycle_option"));
                        sequence.setMaxValue(rs.getBigDecimal("maximum_value"));
                        sequence.setMinValue(rs.getBigDecimal("minimum_value"));
                        sequence.setIncrement(rs.getBigDecimal("increment"));
                        sequence.setStart(rs.getBigDecimal("nextval"));

                        column.setSequence(sequence);
                    }
                    // A repeated column name would replace the earlier column object while keeping
                    // its first position in the map.
                    columnMap.put(column.getColumnName(), column);
                }
                return columnMap;
            }
        });
        return fillColumnGisExtra(table, columnMap);
    }

    /**
     * Adds spatial details to columns whose data_type is USER-DEFINED and whose udt_name is
     * geometry or geography in any letter case. If no such column exists the map is returned
     * untouched and no extra query runs; otherwise both the geometry and the geography catalog
     * queries run for the table, each matching its rows to columns by name, and the same map
     * instance is updated in place and returned.
     */
    private Map<String, PostgresColumn> fillColumnGisExtra(AbstractTable table, final Map<String, PostgresColumn> columnMap)
            throws SQLException
    {
        boolean containGis = columnMap.values().stream()
                .anyMatch(c -> "USER-DEFINED".equals(c.getDataType())
                        && ("GEOMETRY".equalsIgnoreCase(c.getUdtName())
                        || "GEOGRAPHY".equalsIgnoreCase(c.getUdtName())));
        if (!containGis) {
            return columnMap;
        }
        String sql = sqlMapper.getSql("getGeometryColumns");
        Object[] args = {getSchemaName(), table.getObjectName()};
        // Rows naming a column that is not in the map are skipped. A matching column gets gisType
        // GEOMETRY, its srid and coordinate dimension, and its data type replaced by the type
        // value from the catalog row, so it no longer reads USER-DEFINED.
        jdbcTemplate.query(sql, args, new ResultHandler<Void>() {
            @Override
            public Void extract(ResultSet rs) throws SQLException {
                while (rs.next()) {
                    PostgresColumn column = columnMap.get(rs.getString("column_name"));
                    if (column != null) {
                        column.setGisType("GEOMETRY");
                        column.setSrid(rs.getInt("srid"));
                        column.setCoordDimension(rs.getInt("coord_dimension"));
                        column.setDataType(rs.getString("type"));
                    }
                }
                return null;
            }
        });
        // The same arguments are reused for the geography query. A type of exactly "GEOMETRY" is
        // rewritten to "GEOGRAPHY"; any other value, including null or blank, is stored as read.
        // Because this query runs second, a column returned by both queries ends up with the
        // geography values.
        sql = sqlMapper.getSql("getGeographyColumns");
        jdbcTemplate.query(sql, args, new ResultHandler<Void>() {
            @Override
            public Void extract(ResultSet rs) throws SQLException {
                while (rs.next()) {
                    PostgresColumn column = columnMap.get(rs.getString("column_name"));
                    if (column != null) {
                        column.setGisType("GEOGRAPHY");
                        column.setSrid(rs.getInt("srid"));
                        column.setCoordDimension(rs.getInt("coord_dimension"));
                        String dataType = rs.getString("type");
                        if (StringUtils.isNotBlank(dataType) && "GEOMETRY".equals(dataType)) {
                            dataType = "GEOGRAPHY";
                        }
                        column.setDataType(dataType);
                    }
                }
                return null;
            }
        });
        return columnMap;
    }

    /**
     * Builds the partition tree of a table: queryPartTable supplies the method and key, and
     * returns null for a table without a partition row, in which case null is returned and no
     * further query runs. Otherwise the direct partitions are loaded and each one is expanded
     * through fillTablePartitionItem.
     */
    @Override
    public PostgresTablePartition queryTablePartition(AbstractTable table) throws SQLException {
        PostgresTablePartition tablePartition = queryPartTable(table);
        if (tablePartition != null) {
            Collection<PostgresTablePartition.PostgresPartitionItem> tablePartitions =
                    queryTablePartitions(table.getObjectName());
            tablePartition.getTablePartitions().addAll(tablePartitions);
            for (PostgresTablePartition.PostgresPartitionItem item : tablePartition.getTablePartitions()) {
                fillTablePartitionItem(item);
            }
        }
        return tablePartition;
    }

    /**
     * Depth-first recursion: a partition flagged as having subclasses gets its own partitions
     * loaded by its partition name, and each of those is expanded the same way. Example: table t
     * with partition p1, itself split into p1a and p1b, yields t, then p1, then p1a and p1b; the
     * leaves p1a and p1b trigger no query. Each partitioned item costs one query.
     */
    private void fillTablePartitionItem(PostgresTablePartition.PostgresPartitionItem item) throws SQLException {
        if (item.isHasSubClass()) {
            item.getSubPartitions().addAll(queryTablePartitions(item.getPartitionName()));
            for (PostgresTablePartition.PostgresPartitionItem subItem : item.getSubPartitions()) {
                fillTablePartitionItem(subItem);
            }
        }
    }

    /**
     * Reads only the first row for the table and returns an object carrying the table name plus
     * the partition method, expression, key column count and key. The key column count comes from
     * getInt and is 0 if NULL. With no row it returns null, which queryTablePartition treats as
     * not partitioned.
     */
    public PostgresTablePartition queryPartTable(final AbstractTable table) throws SQLException {
        String sql = sqlMapper.getSql("getPartTable");
        Object[] args = {getSchemaName(), table.getObjectName()};
        return jdbcTemplate.query(sql, args, new ResultHandler<PostgresTablePartition>() {
            @Override
            public PostgresTablePartition extract(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    PostgresTablePartition partition = new PostgresTablePartition((PostgresSchema) table.getSchema());
                    partition.setObjectName(table.getObjectName());
                    partition.setPartitionMethod(rs.getString("partition_method"));
                    partition.setPartitionExpression(rs.getString("partition_expression"));
                    partition.setPartKeyColumnNum(rs.getInt("partnatts"));
                    partition.setPartitionKey(rs.getString("partition_key"));
                    return partition;
                }
                return null;
            }
        });
    }

    /**
     * Lists the partitions whose parent is tableName in the configured schema, in result order.
     * Each item records that parent and the schema name, and turns relhassubclass into a boolean
     * that is true only for exactly "YES", which decides whether fillTablePartitionItem descends
     * into it.
     */
    private Collection<PostgresTablePartition.PostgresPartitionItem> queryTablePartitions(String tableName) throws SQLException {
        String sql = sqlMapper.getSql("getTabPartitions");
        Object[] args = {getSchemaName(), tableName};
        return jdbcTemplate.queryList(sql, args, new ResultsHandler<PostgresTablePartition.PostgresPartitionItem>() {
            @Override
            public Collection<PostgresTablePartition.PostgresPartitionItem> extract(ResultSet rs) throws SQLException {
                List<PostgresTablePartition.PostgresPartitionItem> partitionItems = new ArrayList<>();
                while (rs.next()) {
                    PostgresTablePartition.PostgresPartitionItem item = new PostgresTablePartition.PostgresPartitionItem();
                    item.setParentName(tableName);
                    item.setSchemaName(getSchemaName());
                    item.setPartitionName(rs.getString("relname"));
                    item.setPartitionBound(rs.getString("partition_bound"));
                    item.setHasSubClass("YES".equals(rs.getString("relhassubclass")));
                    item.setPartattrs(rs.getString("partattrs"));
                    item.setPartitionMethod(rs.getString("partition_method"));
                    item.setPartitionKey(rs.getString("partition_key"));
                    partitionItems.add(item);
                }
                return partitionItems;
            }
        });
    }

    /**
     * Uses the getPrimaryKey query with the primary-key type as third argument; queryUniqueMapping
     * runs the same SQL with the unique-key type. One row arrives per key column: the first row
     * fills the header fields and every row, the first included, adds a column with its ordinal
     * position. Example: rows (id, 1) and (tenant, 2) give one key with two columns. No rows gives
     * null.
     */
    @Override
    public PostgresPrimaryKey queryPrimaryKey(final AbstractTable table) throws SQLException {
        String sql = sqlMapper.getSql("getPrimaryKey");
        Object[] args = { getSchemaName(), table.getObjectName(), SqlConst.PRIMARY_KEY_TYPE };
        return jdbcTemplate.query(sql, args, new ResultHandler<PostgresPrimaryKey>() {
            @Override
            public PostgresPrimaryKey extract(ResultSet rs) throws SQLException {
                PostgresPrimaryKey primary = null;
                PostgresSchema schema = (PostgresSchema) table.getSchema();
                while (rs.next()) {
                    if (primary == null) {
                        primary = new PostgresPrimaryKey(schema);
                        primary.setObjectName(table.getObjectName());
                        primary.setConstraintCatalog(rs.getString("constraint_catalog"));
                        primary.setConstraintSchema(rs.getString("constraint_schema"));
                        primary.setConstraintName(rs.getString("constraint_name"));
                        primary.setTableCatalog(rs.getString("table_catalog"));
                        primary.setTableSchema(rs.getString("table_schema"));
                        primary.setTableName(rs.getString("table_name"));
                        primary.setConstraintType(rs.getString("constraint_type"));
                        primary.setIsDeferrable(rs.getString("is_deferrable"));
                        primary.setInitiallyDeferred(rs.getString("initially_deferred"));
                    }
                    primary.getConstraintColumns().add(new KeyColumn(rs.getString("column_name"),
                            rs.getInt("ordinal_position")));
                }
                return primary;
            }
        });
    }

    /**
     * Rows are grouped by constraint name into an insertion-ordered map, so several unique keys
     * can be returned for one table. The first row of a constraint fills its header fields and
     * registers it; every row then appends one key column. Example: rows uk_a(c1, 1), uk_a(c2, 2),
     * uk_b(c3, 1) give uk_a with two columns and uk_b with one. No rows gives an empty map.
     */
    @Override
    public Map<String, PostgresUniqueKey> queryUniqueMapping(final AbstractTable table) throws SQLException {
        String sql = sqlMapper.getSql("getPrimaryKey");
        Object[] args = { getSchemaName(), table.getObjectName(), SqlConst.UNIQUE_KEY_TYPE };
        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, PostgresUniqueKey>() {
            @Override
            public Map<String, PostgresUniqueKey> extract(ResultSet rs) throws SQLException {
                PostgresSchema schema = (PostgresSchema) table.getSchema();
                Map<String, PostgresUniqueKey> uniqueMap = new LinkedHashMap<>();
                while (rs.next()) {
                    String constName = rs.getString("CONSTRAINT_NAME");
                    PostgresUniqueKey unique = uniqueMap.getOrDefault(constName, new PostgresUniqueKey(schema));
                    if (!uniqueMap.containsKey(constName)) {
                        unique.setObjectName(table.getObjectName());
                        unique.setConstraintCatalog(rs.getString("constraint_catalog"));
                        unique.setConstraintSchema(rs.getString("constraint_schema"));
                        unique.setConstraintName(rs.getString("constraint_name"));
                        unique.setTableCatalog(rs.getString("table_catalog"));
                        unique.setTableSchema(rs.getString("table_schema"));
                        unique.setTableName(rs.getString("table_name"));
                        unique.setConstraintType(rs.getString("constraint_type"));
                        unique.setIsDeferrable(rs.getString("is_deferrable"));
                        unique.setInitiallyDeferred(rs.getString("initially_deferred"));

                        uniqueMap.put(constName, unique);
                    }
                    unique.getConstraintColumns().add(new KeyColumn(rs.getString("column_name"),
                            rs.getInt("ordinal_position")));
                }
                return uniqueMap;
            }
        });
    }

    /**
     * Groups rows by index name the same way as unique keys, with the first row of each index
     * supplying its type, uniqueness and comment. Column positions are not read from the result:
     * each new column gets the current column count plus one, so positions follow row order.
     * Example: three rows for one index give positions 1, 2 and 3. Each column is recorded with
     * ASC order, and is_expression is stored on each entry.
     */
    @Override
    public Map<String, PostgresIndex> queryIndexMapping(final AbstractTable table) throws SQLException {
        String sql = sqlMapper.getSql("getIndexes");
        Object[] args = { getSchemaName(), table.getObjectName() };
        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, PostgresIndex>() {
            @Override
            public Map<String, PostgresIndex> extract(ResultSet rs) throws SQLException {
                PostgresSchema schema = (PostgresSchema) table.getSchema();
                Map<String, PostgresIndex> indexMap = new LinkedHashMap<>();
                while (rs.next()) {
                    String indexName = rs.getString("index_name");
                    PostgresIndex index = indexMap.getOrDefault(indexName, new PostgresIndex(schema));
                    if (!indexMap.containsKey(indexName)) {
                        index.setObjectName(table.getObjectName());
                        index.setIndexName(rs.getString("index_name"));
                        index.setIndexType(rs.getString("index_type"));
                        index.setUniqueness(rs.getString("uniqueness"));
                        index.setComment(rs.getString("comment"));
                        indexMap.putIfAbsent(indexName, index);
                    }
                    Collection<KeyColumn> indexColumns = index.getIndexColumns();
                    String columnOrder = "ASC";
                    KeyColumn keyColumn = new KeyColumn(rs.getString("column_name"),
                            indexColumns.size() + 1, columnOrder);
                    keyColumn.setExpression(rs.getBoolean("is_expression"));
                    indexColumns.add(keyColumn);
                }
                return indexMap;
            }
        });
    }

    /**
     * One row per check constraint, keyed by constraint name in result order; a repeated name
     * keeps its first position but holds the object from the later row. It runs inside each
     * table's attribute task along with the other per-table queries.
     */
    protected Map<String, PostgresCheck> queryCheckMapping(final AbstractTable table) throws SQLException {
        String sql = sqlMapper.getSql("getChecks");
        Object[] args = { getSchemaName(), table.getObjectName() };
        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, PostgresCheck>() {
            @Override
            public Map<String, PostgresCheck> extract(ResultSet rs) throws SQLException {
                PostgresSchema schema = (PostgresSchema) table.getSchema();
                Map<String, PostgresCheck> checkMap = new LinkedHashMap<>();
                while (rs.next()) {
                    PostgresCheck check = new PostgresCheck(schema);
                    check.setObjectName(table.getObjectName());
                    check.setConstraintCatalog(rs.getString("constraint_catalog"));
                    check.setConstraintSchema(rs.getString("constraint_schema"));
                    check.setConstraintName(rs.getString("constraint_name"));
                    check.setTableCatalog(rs.getString("table_catalog"));
                    check.setTableSchema(rs.getString("table_schema"));
                    check.setTableName(rs.getString("table_name"));
                    check.setConstraintType(rs.getString("constraint_type"));
                    check.setIsDeferrable(rs.getString("is_deferrable"));
                    check.setInitiallyDeferred(rs.getString("initially_deferred"));
                    check.setCheckClause(rs.getString("check_clause"));
                    check.setComment(rs.getString("comment"));
                    checkMap.put(check.getConstraintName(), check);
                }
                return checkMap;
            }
        });
    }

    /**
     * Groups rows by constraint name; the first row of each constraint supplies the deferral
     * settings, match option, update and delete rules, and the referenced table's schema and name.
     * Each row then adds a local and a referenced column that share the row's ordinal position, so
     * the two lists stay paired. Example: rows (a to x, 1) and (b to y, 2) give foreign columns a,
     * b and referenced columns x, y.
     */
    @Override
    public Map<String, PostgresForeignKey> queryForeignMapping(final AbstractTable table) throws SQLException {
        String sql = sqlMapper.getSql("getForeignKeys");
        Object[] args = { getSchemaName(), table.getObjectName() };
        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, PostgresForeignKey>() {
            @Override
            public Map<String, PostgresForeignKey> extract(ResultSet rs) throws SQLException {
                PostgresSchema schema = (PostgresSchema) table.getSchema();
                Map<String, PostgresForeignKey> foreignMap = new LinkedHashMap<>();
                while (rs.next()) {
                    String constName = rs.getString("constraint_name");
                    PostgresForeignKey foreign = foreignMap.getOrDefault(constName, new PostgresForeignKey(schema));
                    if (!foreignMap.containsKey(constName)) {
                        foreign.setObjectName(table.getObjectName());
                        foreign.setConstraintCatalog(rs.getString("constraint_catalog"));
                        foreign.setConstraintSchema(rs.getString("constraint_schema"));
                        foreign.setConstraintName(rs.getString("constraint_name"));
                        foreign.setIsDeferrable(rs.getString("is_deferrable"));
                        foreign.setInitiallyDeferred(rs.getString("initially_deferred"));
                        foreign.setMatchOption(rs.getString("match_option"));
                        foreign.setUpdateRule(rs.getString("update_rule"));
                        foreign.setDeleteRule(rs.getString("delete_rule"));
                        foreign.setRefTableOwner(rs.getString("r_table_schema"));
                        foreign.setRefTableName(rs.getString("r_table_name"));
                        foreignMap.put(constName, foreign);
                    }
                    // getInt turns a NULL ordinal_position into 0 before it is boxed.
                    Integer position = rs.getInt("ordinal_position");
                    foreign.getForeignColumns().add(new KeyColumn(rs.getString("f_column_name"), position));
                    foreign.getReferencedColumns().add(new KeyColumn(rs.getString("r_column_name"), position));
                }
                return foreignMap;
            }
        });
    }

    /**
     * Filtered by the VIEW filter values and keyed by view name in result order. Both text and
     * definition receive view_definition, and the owner field receives the table_schema value,
     * which is the schema name.
     */
    @Override
    public Map<String, PostgresView> queryViewMapping(AbstractSchema schema) throws SQLException {
        String sql = bindings(ObjectType.VIEW, sqlMapper.getSql("getViews"));
        Object[] args = {getSchemaName()};
        args = ArrayUtils.merge(args, getFilterValue(ObjectType.VIEW));
        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, PostgresView>() {
            @Override
            public Map<String, PostgresView> extract(ResultSet rs) throws SQLException {
                Map<String, PostgresView> viewMap = new LinkedHashMap<>();
                while (rs.next()) {
                    PostgresView view = new PostgresView((PostgresSchema) schema);
                    view.setObjectName(rs.getString("table_name"));
                    view.setViewOwner(rs.getString("table_schema"));
                    view.setViewName(rs.getString("table_name"));
                    view.setText(rs.getString("view_definition"));
                    view.setDefinition(rs.getString("view_definition"));
                    viewMap.put(view.getObjectName(), view);
                }
                return viewMap;
            }
        });
    }

    /**
     * Loads the schema's sequences, filtered by the SEQUENCE filter values and keyed by sequence
     * name in result order. Start, bounds and increment are read as BigDecimal, so values beyond
     * the long range are kept whole; precision, radix and scale use getInt and become 0 when NULL.
     */
    @Override
    public Map<String, PostgresSequence> querySequenceMapping(AbstractSchema schema) throws SQLException {
        String sql = bindings(ObjectType.SEQUENCE, sqlMapper.getSql("getSequences"));
        Object[] args = {getSchemaName()};
        args = ArrayUtils.merge(args, getFilterValue(ObjectType.SEQUENCE));
        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, PostgresSequence>() {
            @Override
            public Map<String, PostgresSequence> extract(ResultSet rs) throws SQLException {
                Map<String, PostgresSequence> sequenceMap = new LinkedHashMap<>();
                while (rs.next()) {
                    PostgresSequence sequence = new PostgresSequence((PostgresSchema) schema);
                    sequence.setObjectName(rs.getString("sequence_name"));
                    sequence.setSequenceCatalog(rs.getString("sequence_catalog"));
                    sequence.setSequenceSchema(rs.getString("sequence_schema"));
                    sequence.setSequenceName(rs.getString("sequence_name"));
                    sequence.setDataType(rs.getString("data_type"));
                    sequence.setNumericPrecision(rs.getInt("numeric_precision"));
                    sequence.setNumericPrecisionRadix(rs.getInt("numeric_precision_radix"));
                    sequence.setNumericScale(rs.getInt("numeric_scale"));
                    sequence.setStart(rs.getBigDecimal("start_value"));
                    sequence.setMinValue(rs.getBigDecimal("minimum_value"));
                    sequence.setMaxValue(rs.getBigDecimal("maximum_value"));
                    sequence.setIncrement(rs.getBigDecimal("increment"));
                    sequence.setCycle(rs.getString("cycle_option"));
                    sequenceMap.put(sequence.getObjectName(), sequence);
                }
                return sequenceMap;
            }
        });
    }

}
