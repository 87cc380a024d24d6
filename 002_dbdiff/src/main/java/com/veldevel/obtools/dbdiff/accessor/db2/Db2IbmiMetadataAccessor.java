/*
 * Reads the metadata of one DB2 for IBM i schema from the catalog into a Db2IbmiDatabase model of
 * schema, dependencies, tables, views, sequences and triggers. queryMetadata drives the flow: it
 * resolves the schema first and stops early when no schema row exists, then loads dependencies and
 * runs the reference check, then loads each object type that isChecked enables. Every query method
 * fetches its SQL text from sqlMapper by a fixed key, binds the configured schema name (and, for
 * per-table queries, the table name) as arguments, and turns the rows into model objects inside an
 * anonymous result handler. Tables get a second stage: each table's columns, keys, checks,
 * partition and indexes are loaded by its own task submitted to an ExecutorTemplate, and the table
 * map is returned after waitForResult. Objects that span several rows, such as keys and indexes,
 * are grouped by name so that each row adds one column to the object built from the first row.
 */
package com.veldevel.obtools.dbdiff.accessor.db2;

import com.veldevel.obtools.common.template.ExecutorTemplate;
import com.veldevel.obtools.common.time.Stopwatch;
import com.veldevel.obtools.common.utils.ArrayUtils;
import com.veldevel.obtools.common.utils.MapUtils;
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
import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2TablePartition;
import com.veldevel.obtools.dbdiff.model.db2.ibmi.Db2IbmiCheck;
import com.veldevel.obtools.dbdiff.model.db2.ibmi.Db2IbmiColumn;
import com.veldevel.obtools.dbdiff.model.db2.ibmi.Db2IbmiDatabase;
import com.veldevel.obtools.dbdiff.model.db2.ibmi.Db2IbmiDependency;
import com.veldevel.obtools.dbdiff.model.db2.ibmi.Db2IbmiForeignKey;
import com.veldevel.obtools.dbdiff.model.db2.ibmi.Db2IbmiIndex;
import com.veldevel.obtools.dbdiff.model.db2.ibmi.Db2IbmiPrimaryKey;
import com.veldevel.obtools.dbdiff.model.db2.ibmi.Db2IbmiSchema;
import com.veldevel.obtools.dbdiff.model.db2.ibmi.Db2IbmiSequence;
import com.veldevel.obtools.dbdiff.model.db2.ibmi.Db2IbmiTable;
import com.veldevel.obtools.dbdiff.model.db2.ibmi.Db2IbmiTablePartition;
import com.veldevel.obtools.dbdiff.model.db2.ibmi.Db2IbmiTrigger;
import com.veldevel.obtools.dbdiff.model.db2.ibmi.Db2IbmiUniqueKey;
import com.veldevel.obtools.dbdiff.model.db2.ibmi.Db2IbmiView;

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
 * Metadata accessor for DB2 for IBM i. Each query method builds its argument array in a fixed
 * order, with the schema name first, and hands it with the mapped SQL text to jdbcTemplate, so the
 * SQL behind each key has to take its parameters in the order built here. Results are gathered
 * into LinkedHashMap instances, so maps list objects in the order the catalog rows arrive.
 */
public class Db2IbmiMetadataAccessor extends AbstractMetadataAccessor
{
    private static final Logger log = LoggerFactory.getLogger(Db2IbmiMetadataAccessor.class);

    /**
     * Construct Instance
     */
    public Db2IbmiMetadataAccessor(Configure configure)
    {
        // The connection, SQL mapping, filter and global settings used by the query methods all
        // come from the Configure handed to the parent; this class adds no instance fields of its
        // own.
        super(configure);
    }

    /**
     * Builds the whole database model in a fixed order: schema, dependencies, the reference check,
     * then tables, views, sequences and triggers, each only if enabled. A model is returned even
     * when the schema is missing; in that case it holds no objects.
     */
    @Override
    public Db2IbmiDatabase queryMetadata() throws Exception
    {
        // One stopwatch is reused for every phase; each phase resets and restarts it, so each log
        // line reports only the time spent in that phase, not the running total.
        Stopwatch stopwatch = Stopwatch.createUnstarted();
        Db2IbmiSchema schema = querySchema();
        // The database is created before the null check, so a missing schema still gives the
        // caller a non-null result, one that wraps a null schema and no objects.
        Db2IbmiDatabase database = new Db2IbmiDatabase(schema);
        // Without a schema row nothing else is queried; the error is logged with the configured
        // schema name and the empty database is returned at once.
        if (schema == null)
        {
            log.error("Schema: {} was not found.", getSchemaName());
            return database;
        }

        stopwatch.reset().start();
        // Dependencies are loaded only when the global setting asks for them; otherwise the list
        // stays empty and the log line below reports 0 dependencies.
        if (getGlobal().isComputeDependencies())
        {
            database.getDependencies().addAll(queryDependencies(schema));
        }
        // checkReference runs whether or not dependencies were loaded, and only after they have
        // been added, so when dependencies are enabled it sees the complete list.
        super.checkReference(database);
        log.info("Query {} dependencies elapsed {}", database.getDependencies().size(), stopwatch);

        /* Query the database object */
        if (isChecked(ObjectType.TABLE))
        {
            stopwatch.reset().start();
            // This is usually the longest phase: queryTableMapping also loads every table's
            // columns, primary key, unique keys, checks, partition, indexes and foreign keys
            // before it returns, so the elapsed time logged covers all of that work.
            database.getTableMapping().putAll(queryTableMapping(schema));
            log.info("Query {} tables elapsed {}", database.getTableMapping().size(), stopwatch);
        }
        if (isChecked(ObjectType.VIEW))
        {
            stopwatch.reset().start();
            // Views, sequences and triggers each come from a single query over the whole schema,
            // with no per-object follow-up queries, unlike tables.
            database.getViewMapping().putAll(queryViewMapping(schema));
            log.info("Query {} views elapsed {}", database.getViewMapping().size(), stopwatch);
        }
        if (isChecked(ObjectType.SEQUENCE))
        {
            stopwatch.reset().start();
            database.getSequenceMapping().putAll(querySequenceMapping(schema));
            log.info("Query {} sequences elapsed {}", database.getSequenceMapping().size(), stopwatch);
        }
        if (isChecked(ObjectType.TRIGGER))
        {
            stopwatch.reset().start();
            database.getTriggerMapping().putAll(queryTriggerMapping(schema));
            log.info("Query {} triggers elapsed {}", database.getTriggerMapping().size(), stopwatch);
        }

        return database;
    }

    /**
     * Query Schema
     */
    @Override
    public Db2IbmiSchema querySchema() throws SQLException
    {
        // The schema name is the only argument and only the first row of the result is read; any
        // further rows are ignored.
        String sql = this.sqlMapper.getSql("getSchema");
        Object[] args = { getSchemaName() };
        return this.jdbcTemplate.query(sql, args, new ResultHandler<Db2IbmiSchema>()
        {
            @Override
            public Db2IbmiSchema extract(ResultSet rs) throws SQLException
            {
                // The schema object is built before checking for a row but is returned only when a
                // row exists; an empty result yields null, which queryMetadata treats as schema
                // not found.
                Db2IbmiSchema schema = new Db2IbmiSchema(getGlobal(), getDbType(), getSchemaName());
                if (rs.next())
                {
                    schema.setSchemaOwner(rs.getString("SCHEMA_OWNER"));
                    schema.setSchemaCreator(rs.getString("SCHEMA_CREATOR"));
                    schema.setCreationTimestamp(rs.getTimestamp("CREATION_TIMESTAMP"));
                    // JDBC getLong returns 0 for SQL NULL, so a schema with no recorded size reads
                    // as 0 rather than failing.
                    schema.setSchemaSize(rs.getLong("SCHEMA_SIZE"));
                    schema.setSchemaText(rs.getString("SCHEMA_TEXT"));
                    schema.setSystemSchemaName(rs.getString("SYSTEM_SCHEMA_NAME"));
                    return schema;
                }
                return null;
            }
        });
    }

    @Override
    public Collection<Db2IbmiDependency> queryDependencies(final AbstractSchema schema) throws SQLException
    {
        String sql = this.sqlMapper.getSql("getDependencies");
        // The getDependencies SQL takes two arguments and both are set to the configured schema
        // name.
        Object[] args = { getSchemaName(), getSchemaName() };
        return this.jdbcTemplate.queryList(sql, args, new ResultsHandler<Db2IbmiDependency>()
        {
            @Override
            public Collection<Db2IbmiDependency> extract(ResultSet rs) throws SQLException
            {
                // A plain list keeps every accepted row, including repeats; unlike the maps used
                // elsewhere in this class, no key collapses duplicate rows.
                List<Db2IbmiDependency> dependencies = new ArrayList<>();
                while (rs.next())
                {
                    // The schema passed in is cast to Db2IbmiSchema; each dependency is attached
                    // to it.
                    Db2IbmiDependency dependency = new Db2IbmiDependency((Db2IbmiSchema)schema);
                    dependency.setObjType(rs.getString("OBJ_TYPE"));
                    dependency.setObjName(rs.getString("OBJ_NAME"));
                    dependency.setRefObjType(rs.getString("REF_TYPE"));
                    dependency.setRefObjOwner(rs.getString("REF_OWNER"));
                    dependency.setRefObjName(rs.getString("REF_NAME"));
                    // A row is kept only when both its object type and its referenced object type
                    // are present; rows missing either are logged and dropped, so the returned
                    // list can be shorter than the result set.
                    if (dependency.getObjType() != null && dependency.getRefObjType() != null)
                    {
                        dependencies.add(dependency);
                    }
                    else
                    {
                        log.warn("ObjType: " + dependency.getObjType() + " RefObjType: " + dependency.getRefObjType());
                    }
                }
                return dependencies;
            }
        });
    }

    /**
     * Query Table Mapping
     */
    @Override
    public Map<String, Db2IbmiTable> queryTableMapping(final AbstractSchema schema) throws SQLException
    {
        // bindings adapts the getTables SQL for the TABLE filter, and the values from
        // getFilterValue are appended after the fixed schema name and "T" arguments, so any
        // placeholders the filter adds must come after those two in the SQL text.
        String sql = bindings(ObjectType.TABLE, this.sqlMapper.getSql("getTables"));
        Object[] args = { getSchemaName(), "T" };
        args = ArrayUtils.merge(args, getFilterValue(ObjectType.TABLE));
        Map<String, Db2IbmiTable> tableMap = this.jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, Db2IbmiTable>()
        {
            @Override
            public Map<String, Db2IbmiTable> extract(ResultSet rs) throws SQLException
            {
                // LinkedHashMap keeps the order rows arrive in; a repeated TABLE_NAME would
                // replace the earlier table object while keeping the key's original position.
                Map<String, Db2IbmiTable> tableMap = new LinkedHashMap<String, Db2IbmiTable>();
                while (rs.next())
                {
                    Db2IbmiTable table = new Db2IbmiTable((Db2IbmiSchema)schema);

                    table.setObjectName(rs.getString("TABLE_NAME"));
                    table.setOwner(rs.getString("TABLE_OWNER"));
                    // JDBC getInt returns 0 for SQL NULL, so absent counts, lengths and IASP
                    // numbers read as 0 in the model.
                    table.setColumnCount(rs.getInt("COLUMN_COUNT"));
                    table.setRowLength(rs.getInt("ROW_LENGTH"));
                    table.setTableText(rs.getString("TABLE_TEXT"));
                    table.setTableComment(rs.getString("LONG_COMMENT"));
                    table.setSystemTableName(rs.getString("SYSTEM_TABLE_NAME"));
                    table.setSystemTableSchema(rs.getString("SYSTEM_TABLE_SCHEMA"));
                    table.setFileType(rs.getString("FILE_TYPE"));
                    table.setBaseTableSchema(rs.getString("BASE_TABLE_SCHEMA"));
                    table.setBaseTableName(rs.getString("BASE_TABLE_NAME"));
                    table.setBaseTableMember(rs.getString("BASE_TABLE_MEMBER"));
                    table.setSystemTable(rs.getString("SYSTEM_TABLE"));
                    table.setSelectOmit(rs.getString("SELECT_OMIT"));
                    table.setIsInsertableInto(rs.getString("IS_INSERTABLE_INTO"));
                    table.setIaspNumber(rs.getInt("IASP_NUMBER"));
                    table.setEnabled(rs.getString("ENABLED"));
                    table.setMaintenance(rs.getString("MAINTENANCE"));
                    table.setMqtDefinition(rs.getString("MQT_DEFINITION"));
                    table.setIsolation(rs.getString("ISOLATION"));
                    // PARTITION_TABLE is stored here and later decides, inside the per-table task,
                    // whether the partition query runs for this table.
                    table.setPartitionTable(rs.getString("PARTITION_TABLE"));
                    table.setDefiner(rs.getString("TABLE_DEFINER"));
                    table.setMqtRestoreDeferred(rs.getString("MQT_RESTORE_DEFERRED"));
                    table.setRoundingMode(rs.getString("ROUNDING_MODE"));

                    tableMap.put(table.getObjectName(), table);
                }
                return tableMap;
            }
        });
        // An empty result returns at once with a warning, before any ExecutorTemplate is created,
        // so no per-table work is scheduled.
        if (MapUtils.isEmpty(tableMap))
        {
            log.warn("No tables were found in the schema [ {} ]", getSchemaName());
            return tableMap;
        }
        // Each table's details are loaded by a separate task submitted to this template, one task
        // per table in the map.
        ExecutorTemplate<Object> template = new ExecutorTemplate<>("DBCat-ThreadPool-");
        Collection<Db2IbmiTable> tables = tableMap.values();
        // The counter starts at the number of tables and each finished task decrements it once;
        // AtomicInteger keeps the count correct if tasks finish on different threads. With 3
        // tables the progress logs read Remain: 2, 1 and 0 in completion order.
        final AtomicInteger total = new AtomicInteger(tables.size());
        for (final Db2IbmiTable table : tables)
        {
            template.submit(new Callable<Object>()
            {
                @Override
                public Object call() throws Exception
                {
                    // Each task fills only the mappings of its own table object, in this order:
                    // columns, primary key, unique keys, checks, the optional partition, indexes,
                    // then foreign keys.
                    Stopwatch stopwatch = Stopwatch.createStarted();
                    table.getColumnMapping().putAll(queryColumnMapping(table));
                    table.setPrimaryKey(queryPrimaryKey(table));
                    table.getUniqueMapping().putAll(queryUniqueMapping(table));
                    table.getCheckMapping().putAll(queryCheckMapping(table));
                    // The partition query runs for any PARTITION_TABLE value other than exactly
                    // "NO", including null; when that query finds no rows, queryTablePartition
                    // returns null and the table is left with a null partition.
                    if (!"NO".equals(table.getPartitionTable()))
                    {
                        table.setTablePartition(queryTablePartition(table));
                    }

                    table.getIndexMapping().putAll(queryIndexMapping(table));
                    table.getForeignMapping().putAll(queryForeignMapping(table));
                    // Per-table elapsed time is recorded in the monitor under the TABLE type and
                    // the table's simple name, separately from the progress log line below.
                    monitor().recordQueryMetadataTime(ObjectType.TABLE, table.getSimpleObjectName(), stopwatch.getTime());
                    log.info("Query table: \"" + table.getObjectName() + "\" attr finished. Remain: " + total.decrementAndGet());
                    return null;
                }
            });
        }
        // The map is returned after waitForResult, the point where the submitted per-table tasks
        // are awaited, so callers should expect the tables' detail mappings to be filled by then.
        template.waitForResult();
        return tableMap;
    }

    @Override
    public Map<String, Db2IbmiColumn> queryColumnMapping(final AbstractTable table) throws SQLException
    {
        // Columns are looked up by the schema name and this table's name; each row becomes one
        // Db2IbmiColumn keyed by COLUMN_NAME, in result order.
        final String tableName = table.getObjectName();
        String sql = this.sqlMapper.getSql("getColumns");
        Object[] args = { getSchemaName(), tableName };
        return this.jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, Db2IbmiColumn>()
        {
            @Override
            public Map<String, Db2IbmiColumn> extract(ResultSet rs) throws SQLException
            {
                Db2IbmiSchema schema = (Db2IbmiSchema)table.getSchema();
                Map<String, Db2IbmiColumn> columnMapping = new LinkedHashMap<String, Db2IbmiColumn>();
                while (rs.next())
                {
                    Db2IbmiColumn column = new Db2IbmiColumn(schema);
                    // The column's object name is its owning table's name; the column's own name
                    // is stored separately through setColumnName.
                    column.setObjectName(tableName);
                    column.setColumnName(rs.getString("COLUMN_NAME"));
                    column.setOrdinalPosition(rs.getInt("ORDINAL_POSITION"));
                    column.setColumnComment(rs.getString("LONG_COMMENT"));
                    column.setDataType(rs.getString("DATA_TYPE"));
                    column.setDataLength(rs.getLong("LENGTH"));
                    // getInt and getLong return 0 for SQL NULL, so for example a character column
                    // with no NUMERIC_SCALE ends up with scale 0 rather than null.
                    column.setDataScale(rs.getInt("NUMERIC_SCALE"));
                    column.setNullable(rs.getString("IS_NULLABLE"));
                    column.setUpdatable(rs.getString("IS_UPDATABLE"));
                    column.setHasDefault(rs.getString("HAS_DEFAULT"));
                    column.setColumnHeading(rs.getString("COLUMN_HEADING"));
                    column.setStorage(rs.getInt("STORAGE"));
                    column.setNumericPrecision(rs.getInt("NUMERIC_PRECISION"));
                    column.setCcsid(rs.getInt("CCSID"));
                    column.setInlineLength(rs.getInt("INLINE_LENGTH"));
                    column.setColumnDefault(rs.getString("COLUMN_DEFAULT"));
                    column.setCharacterMaximumLength(rs.getInt("CHARACTER_MAXIMUM_LENGTH"));
                    column.setCharacterOctetLength(rs.getInt("CHARACTER_OCTET_LENGTH"));
                    column.setNumericPrecisionRadix(rs.getInt("NUMERIC_PRECISION_RADIX"));
                    column.setDatetimePrecision(rs.getInt("DATETIME_PRECISION"));
                    column.setColumnText(rs.getString("COLUMN_TEXT"));
                    column.setSystemColumnName(rs.getString("SYSTEM_COLUMN_NAME"));
                    column.setSystemTableName(rs.getString("SYSTEM_TABLE_NAME"));
                    column.setSystemTableSchema(rs.getString("SYSTEM_TABLE_SCHEMA"));
                    column.setUserDefinedTypeSchema(rs.getString("USER_DEFINED_TYPE_SCHEMA"));
                    column.setUserDefinedTypeName(rs.getString("USER_DEFINED_TYPE_NAME"));
                    column.setIdentity(rs.getString("IS_IDENTITY"));
                    // Identity details are read only when IS_IDENTITY is exactly "YES"; for other
                    // columns identityExpr and identityGeneration stay unset. The identity
                    // attributes are held in a Db2IbmiSequence so they use the same start,
                    // increment, bounds, cycle, cache and order fields as real sequences, with
                    // BigDecimal keeping large bounds exact.
                    if ("YES".equals(column.getIdentity()))
                    {
                        Db2IbmiSequence identityExpr = new Db2IbmiSequence(schema);
                        identityExpr.setStart(rs.getBigDecimal("IDENTITY_START"));
                        identityExpr.setIncrement(rs.getBigDecimal("IDENTITY_INCREMENT"));
                        identityExpr.setMinValue(rs.getBigDecimal("IDENTITY_MINIMUM"));
                        identityExpr.setMaxValue(rs.getBigDecimal("IDENTITY_MAXIMUM"));
                        identityExpr.setCycle(rs.getString("IDENTITY_CYCLE"));
                        identityExpr.setCache(rs.getBigDecimal("IDENTITY_CACHE"));
                        identityExpr.setOrder(rs.getString("IDENTITY_ORDER"));
                        identityExpr.setMaxAssignedVal(rs.getBigDecimal("MAXASSIGNEDVAL"));
                        column.setIdentityExpr(identityExpr);
                        column.setIdentityGeneration(rs.getString("IDENTITY_GENERATION"));
                    }
                    column.setColumnExpression(rs.getString("COLUMN_EXPRESSION"));
                    column.setHidden(rs.getString("HIDDEN"));
                    // A repeated column name replaces the earlier column object in the map.
                    columnMapping.put(column.getColumnName(), column);
                }
                return columnMapping;
            }
        });
    }

    @Override
    public Db2IbmiTablePartition queryTablePartition(final AbstractTable table) throws SQLException
    {
        // Returns one partition object per table, assembled from one result row per partition.
        final String tableName = table.getObjectName();
        String sql = this.sqlMapper.getSql("getTabPartitions");
        Object[] args = { getSchemaName(), tableName };
        return this.jdbcTemplate.query(sql, args, new ResultHandler<Db2IbmiTablePartition>()
        {
            @Override
            public Db2IbmiTablePartition extract(ResultSet rs) throws SQLException
            {
                Db2IbmiTablePartition partition = null;
                while (rs.next())
                {
                    // Table-level partition fields are taken from the first row only; every row,
                    // including the first, adds one item. For a table with partitions P1 and P2
                    // the result is one object with two items, in row order.
                    if (partition == null)
                    {
                        partition = new Db2IbmiTablePartition((Db2IbmiSchema)table.getSchema());
                        partition.setObjectName(tableName);
                        partition.setPartitioningKeys(rs.getString("PARTITIONING_KEYS"));
                        partition.setPartitionType(rs.getString("PARTITION_TYPE"));
                        partition.setNumberDistributedPartitions(rs.getInt("NUMBER_DISTRIBUTED_PARTITIONS"));
                        partition.setNumberDistinctIndexes(rs.getInt("NUMBER_DISTINCT_INDEXES"));
                        partition.setNextIdentityValue(rs.getLong("NEXT_IDENTITY_VALUE"));
                        partition.setSystemTableSchema(rs.getString("SYSTEM_TABLE_SCHEMA"));
                        partition.setSystemTableName(rs.getString("SYSTEM_TABLE_NAME"));
                    }
                    AbstractDb2TablePartition.Db2TablePartitionItem item = new AbstractDb2TablePartition.Db2TablePartitionItem();
                    item.setPartitionName(rs.getString("TABLE_PARTITION"));
                    item.setPartitionNumber(rs.getInt("PARTITION_NUMBER"));
                    item.setLowInclusive(rs.getString("LOWINCLUSIVE"));
                    item.setLowValue(rs.getString("LOWVALUE"));
                    item.setHighInclusive(rs.getString("HIGHINCLUSIVE"));
                    item.setHighValue(rs.getString("HIGHVALUE"));
                    partition.getPartitionItems().add(item);
                }
                // If the query returns no rows the loop never runs and null is returned.
                return partition;
            }
        });
    }

    @Override
    public Db2IbmiPrimaryKey queryPrimaryKey(final AbstractTable table) throws SQLException
    {
        String sql = this.sqlMapper.getSql("getPrimaryKey");
        // The constraint type constant narrows getPrimaryKey to primary keys; queryUniqueMapping
        // reuses the same SQL key with the unique-key type instead.
        Object[] args = { getSchemaName(), table.getObjectName(), SqlConst.PRIMARY_KEY_TYPE };
        return this.jdbcTemplate.query(sql, args, new ResultHandler<Db2IbmiPrimaryKey>()
        {
            @Override
            public Db2IbmiPrimaryKey extract(ResultSet rs) throws SQLException
            {
                Db2IbmiPrimaryKey primary = null;
                Db2IbmiSchema schema = (Db2IbmiSchema)table.getSchema();
                while (rs.next())
                {
                    // All rows are folded into one key object: header fields come from the first
                    // row and each row adds one key column with its ordinal position, so a key on
                    // (A, B) arrives as two rows and yields two KeyColumns, A at 1 and B at 2.
                    if (primary == null)
                    {
                        primary = new Db2IbmiPrimaryKey(schema);
                        primary.setObjectName(table.getObjectName());
                        primary.setConstraintSchema(rs.getString("CONSTRAINT_SCHEMA"));
                        primary.setConstraintName(rs.getString("CONSTRAINT_NAME"));
                        primary.setDeferrable(rs.getString("IS_DEFERRABLE"));
                        primary.setInitiallyDeferred(rs.getString("INITIALLY_DEFERRED"));
                        primary.setSystemTableName(rs.getString("SYSTEM_TABLE_NAME"));
                        primary.setSystemTableSchema(rs.getString("SYSTEM_TABLE_SCHEMA"));
                        primary.setIaspNumber(rs.getInt("IASP_NUMBER"));
                        primary.setConstraintState(rs.getString("CONSTRAINT_STATE"));
                        primary.setEnabled(rs.getString("ENABLED"));
                        primary.setCheckPending(rs.getString("CHECK_PENDING"));
                        primary.setConstraintText(rs.getString("CONSTRAINT_TEXT"));
                        primary.setLongComment(rs.getString("LONG_COMMENT"));
                        primary.setSystemConstraintSchema(rs.getString("SYSTEM_CONSTRAINT_SCHEMA"));
                    }
                    primary.getConstraintColumns().add(new KeyColumn(rs.getString("COLUMN_NAME"), rs.getInt("ORDINAL_POSITION")));
                }
                // A table without a primary key yields no rows, so null is returned and stored on
                // the table.
                return primary;
            }
        });
    }

    protected Map<String, Db2IbmiCheck> queryCheckMapping(final AbstractTable table) throws SQLException
    {
        String schemaName = getSchemaName();
        String tableName = table.getObjectName();
        String sql = this.sqlMapper.getSql("getChecks");
        // Besides schema and table, the getChecks SQL takes the literal "YES" and the check
        // constraint type, in that order.
        Object[] args = { schemaName, tableName, "YES", SqlConst.CHECK_TYPE };
        return this.jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, Db2IbmiCheck>()
        {
            @Override
            public Map<String, Db2IbmiCheck> extract(ResultSet rs) throws SQLException
            {
                Db2IbmiSchema schema = (Db2IbmiSchema)table.getSchema();
                Map<String, Db2IbmiCheck> checkMapping = new LinkedHashMap<String, Db2IbmiCheck>();
                while (rs.next())
                {
                    Db2IbmiCheck check = new Db2IbmiCheck(schema);
                    check.setObjectName(table.getObjectName());
                    check.setConstraintSchema(rs.getString("CONSTRAINT_SCHEMA"));
                    check.setConstraintName(rs.getString("CONSTRAINT_NAME"));
                    check.setDeferrable(rs.getString("IS_DEFERRABLE"));
                    check.setInitiallyDeferred(rs.getString("INITIALLY_DEFERRED"));
                    check.setSystemTableName(rs.getString("SYSTEM_TABLE_NAME"));
                    check.setSystemTableSchema(rs.getString("SYSTEM_TABLE_SCHEMA"));
                    check.setIaspNumber(rs.getInt("IASP_NUMBER"));
                    check.setConstraintState(rs.getString("CONSTRAINT_STATE"));
                    check.setEnabled(rs.getString("ENABLED"));
                    check.setCheckPending(rs.getString("CHECK_PENDING"));
                    check.setConstraintText(rs.getString("CONSTRAINT_TEXT"));
                    check.setLongComment(rs.getString("LONG_COMMENT"));
                    check.setSystemConstraintSchema(rs.getString("SYSTEM_CONSTRAINT_SCHEMA"));
                    // The clause is wrapped in parentheses, so a stored clause QTY > 0 is kept as
                    // (QTY > 0).
                    check.setCheckClause("(" + rs.getString("CHECK_CLAUSE") + ")");
                    check.setRoundingMode(rs.getString("ROUNDING_MODE"));
                    // Each row is one check constraint, keyed by its constraint name; a repeated
                    // name replaces the earlier entry.
                    checkMapping.put(check.getConstraintName(), check);
                }
                return checkMapping;
            }
        });
    }

    @Override
    public Map<String, Db2IbmiForeignKey> queryForeignMapping(final AbstractTable table) throws SQLException
    {
        // Foreign keys are queried with the schema, table name and foreign key constraint type; a
        // key over several columns arrives as several rows sharing one CONSTRAINT_NAME.
        String sql = this.sqlMapper.getSql("getForeignKeys");
        Object[] args = { getSchemaName(), table.getObjectName(), SqlConst.FOREIGN_KEY_TYPE };
        return this.jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, Db2IbmiForeignKey>()
        {
            @Override
            public Map<String, Db2IbmiForeignKey> extract(ResultSet rs) throws SQLException
            {
                Db2IbmiSchema schema = (Db2IbmiSchema)table.getSchema();
                Map<String, Db2IbmiForeignKey> foreignMapping = new LinkedHashMap<String, Db2IbmiForeignKey>();
                while (rs.next())
                {
                    String constName = rs.getString("CONSTRAINT_NAME");
                    Db2IbmiForeignKey foreign = foreignMapping.getOrDefault(constName, new Db2IbmiForeignKey(schema));
                    // Header fields, including the match option, rules and referenced table, are
                    // filled only on the first row of each constraint, which then goes into the
                    // map; later rows of the same constraint find that object through getOrDefault
                    // and skip this block.
                    if (!foreignMapping.containsKey(constName))
                    {
                        foreign.setObjectName(table.getObjectName());
                        foreign.setConstraintName(constName);
                        foreign.setObjectName(table.getObjectName());
                        foreign.setConstraintSchema(rs.getString("CONSTRAINT_SCHEMA"));
                        foreign.setDeferrable(rs.getString("IS_DEFERRABLE"));
                        foreign.setInitiallyDeferred(rs.getString("INITIALLY_DEFERRED"));
                        foreign.setSystemTableName(rs.getString("SYSTEM_TABLE_NAME"));
                        foreign.setSystemTableSchema(rs.getString("SYSTEM_TABLE_SCHEMA"));
                        foreign.setIaspNumber(rs.getInt("IASP_NUMBER"));
                        foreign.setConstraintState(rs.getString("CONSTRAINT_STATE"));
                        foreign.setEnabled(rs.getString("ENABLED"));
                        foreign.setCheckPending(rs.getString("CHECK_PENDING"));
                        foreign.setConstraintText(rs.getString("CONSTRAINT_TEXT"));
                        foreign.setLongComment(rs.getString("LONG_COMMENT"));
                        foreign.setSystemConstraintSchema(rs.getString("SYSTEM_CONSTRAINT_SCHEMA"));
                        foreign.setSystemColumnName(rs.getString("SYSTEM_COLUMN_NAME"));
                        foreign.setMatchOption(rs.getString("MATCH_OPTION"));
                        foreign.setUpdateRule(rs.getString("UPDATE_RULE"));
                        foreign.setDeleteRule(rs.getString("DELETE_RULE"));
                        foreign.setRefTableOwner(rs.getString("R_TABLE_SCHEMA"));
                        foreign.setRefTableName(rs.getString("R_TABLE_NAME"));
                        foreignMapping.put(constName, foreign);
                    }
                    // Each row adds its local column and its referenced column with the same
                    // ordinal position, so the two lists pair up by position: a key on (A, B)
                    // referencing (X, Y) gives foreign columns A/1, B/2 and referenced columns
                    // X/1, Y/2.
                    int ordinalPosition = rs.getInt("ORDINAL_POSITION");
                    foreign.getForeignColumns().add(new KeyColumn(rs.getString("COLUMN_NAME"), ordinalPosition));
                    foreign.getReferencedColumns().add(new KeyColumn(rs.getString("R_COLUMN_NAME"), ordinalPosition));
                }
                return foreignMapping;
            }
        });
    }

    @Override
    public Map<String, Db2IbmiUniqueKey> queryUniqueMapping(final AbstractTable table) throws SQLException
    {
        // Uses the getPrimaryKey SQL with the unique-key type; unlike queryPrimaryKey, rows are
        // grouped by constraint name because a table can carry several unique constraints.
        String sql = this.sqlMapper.getSql("getPrimaryKey");
        Object[] args = { getSchemaName(), table.getObjectName(), SqlConst.UNIQUE_KEY_TYPE };
        return this.jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, Db2IbmiUniqueKey>()
        {
            @Override
            public Map<String, Db2IbmiUniqueKey> extract(ResultSet rs) throws SQLException
            {
                Db2IbmiSchema schema = (Db2IbmiSchema)table.getSchema();
                Map<String, Db2IbmiUniqueKey> uniqueMapping = new LinkedHashMap<>();
                while (rs.next())
                {
                    String constName = rs.getString("CONSTRAINT_NAME");
                    Db2IbmiUniqueKey unique = uniqueMapping.getOrDefault(constName, new Db2IbmiUniqueKey(schema));
                    // Header fields are set only when this constraint name is first seen, and the
                    // new object is then stored; later rows of the same name reuse it.
                    if (!uniqueMapping.containsKey(constName))
                    {
                        unique.setObjectName(table.getObjectName());
                        unique.setConstraintName(constName);
                        unique.setConstraintSchema(rs.getString("CONSTRAINT_SCHEMA"));
                        unique.setDeferrable(rs.getString("IS_DEFERRABLE"));
                        unique.setInitiallyDeferred(rs.getString("INITIALLY_DEFERRED"));
                        unique.setSystemTableName(rs.getString("SYSTEM_TABLE_NAME"));
                        unique.setSystemTableSchema(rs.getString("SYSTEM_TABLE_SCHEMA"));
                        unique.setIaspNumber(rs.getInt("IASP_NUMBER"));
                        unique.setConstraintState(rs.getString("CONSTRAINT_STATE"));
                        unique.setEnabled(rs.getString("ENABLED"));
                        unique.setCheckPending(rs.getString("CHECK_PENDING"));
                        unique.setConstraintText(rs.getString("CONSTRAINT_TEXT"));
                        unique.setLongComment(rs.getString("LONG_COMMENT"));
                        unique.setSystemConstraintSchema(rs.getString("SYSTEM_CONSTRAINT_SCHEMA"));
                        uniqueMapping.put(constName, unique);
                    }
                    // Every row, first one included, adds one column with its ordinal position, so
                    // a unique key on (C, D) ends with two KeyColumns.
                    unique.getConstraintColumns().add(new KeyColumn(rs.getString("COLUMN_NAME"), rs.getInt("ORDINAL_POSITION")));
                }
                return uniqueMapping;
            }
        });
    }

    @Override
    public Map<String, Db2IbmiIndex> queryIndexMapping(final AbstractTable table) throws SQLException
    {
        // Indexes are queried by schema and table name; the result has one row per indexed column,
        // grouped below by INDEX_NAME.
        String sql = this.sqlMapper.getSql("getIndexes");
        Object[] args = { getSchemaName(), table.getObjectName() };
        return this.jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, Db2IbmiIndex>()
        {
            @Override
            public Map<String, Db2IbmiIndex> extract(ResultSet rs) throws SQLException
            {
                Db2IbmiSchema schema = (Db2IbmiSchema)table.getSchema();
                Map<String, Db2IbmiIndex> indexMapping = new LinkedHashMap<>();
                while (rs.next())
                {
                    String indexName = rs.getString("INDEX_NAME");
                    Db2IbmiIndex index = indexMapping.getOrDefault(indexName, new Db2IbmiIndex(schema));
                    // Index-level fields, including the search condition, system column name and
                    // key expression, come from the first row of each index only; values that
                    // differ on later rows of the same index are not read.
                    if (!indexMapping.containsKey(indexName))
                    {
                        index.setIndexName(indexName);
                        index.setObjectName(table.getObjectName());
                        index.setIndexSchema(rs.getString("INDEX_SCHEMA"));
                        index.setIndexOwner(rs.getString("INDEX_OWNER"));
                        index.setUniqueness(rs.getString("IS_UNIQUE"));
                        index.setSystemIndexName(rs.getString("SYSTEM_INDEX_NAME"));
                        index.setSystemIndexSchema(rs.getString("SYSTEM_INDEX_SCHEMA"));
                        index.setSystemTableName(rs.getString("SYSTEM_TABLE_NAME"));
                        index.setSystemTableSchema(rs.getString("SYSTEM_TABLE_SCHEMA"));
                        index.setIndexComment(rs.getString("LONG_COMMENT"));
                        index.setIaspNumber(rs.getInt("IASP_NUMBER"));
                        index.setIndexText(rs.getString("INDEX_TEXT"));
                        index.setSpanningIndex(rs.getString("IS_SPANNING_INDEX"));
                        index.setIndexDefiner(rs.getString("INDEX_DEFINER"));
                        index.setRoundingMode(rs.getString("ROUNDING_MODE"));
                        index.setIndexHasSearchCondition(rs.getString("INDEX_HAS_SEARCH_CONDITION"));
                        index.setSearchConditionHasUdf(rs.getString("SEARCH_CONDITION_HAS_UDF"));
                        index.setSearchCondition(rs.getString("SEARCH_CONDITION"));
                        index.setSystemColumnName(rs.getString("SYSTEM_COLUMN_NAME"));
                        index.setColumnIsExpression(rs.getString("COLUMN_IS_EXPRESSION"));
                        index.setExpressionHasUdf(rs.getString("EXPRESSION_HAS_UDF"));
                        index.setKeyExpression(rs.getString("KEY_EXPRESSION"));
                        indexMapping.put(indexName, index);
                    }
                    // Each key column carries its ORDERING value along with its name and ordinal
                    // position, so an index on (A ASC, B DESC) yields two KeyColumns with their
                    // orderings.
                    index.getIndexColumns().add(new KeyColumn(rs.getString("COLUMN_NAME"), rs.getInt("ORDINAL_POSITION"), rs.getString("ORDERING")));
                }
                return indexMapping;
            }
        });
    }

    @Override
    public Map<String, Db2IbmiView> queryViewMapping(final AbstractSchema schema) throws SQLException
    {
        // Views take only the schema name as argument; unlike tables, no filter bindings or filter
        // values are applied.
        String sql = this.sqlMapper.getSql("getViews");
        Object[] args = { getSchemaName() };
        return this.jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, Db2IbmiView>()
        {
            @Override
            public Map<String, Db2IbmiView> extract(ResultSet rs) throws SQLException
            {
                Map<String, Db2IbmiView> viewMap = new LinkedHashMap<String, Db2IbmiView>();
                while (rs.next())
                {
                    Db2IbmiView view = new Db2IbmiView((Db2IbmiSchema)schema);

                    // The view's name comes from the TABLE_NAME column and is used as the map key;
                    // IASP_NUMBER is kept as a string here, whereas tables store it as an int.
                    view.setObjectName(rs.getString("TABLE_NAME"));
                    view.setOwner(rs.getString("VIEW_OWNER"));
                    view.setSeqNo(rs.getString("SEQNO"));
                    view.setCheckOption(rs.getString("CHECK_OPTION"));
                    view.setText(rs.getString("VIEW_DEFINITION"));
                    view.setIsUpdatable(rs.getString("IS_UPDATABLE"));
                    view.setSystemViewName(rs.getString("SYSTEM_VIEW_NAME"));
                    view.setSystemViewSchema(rs.getString("SYSTEM_VIEW_SCHEMA"));
                    view.setIsInsertableInto(rs.getString("IS_INSERTABLE_INTO"));
                    view.setIaspNumber(rs.getString("IASP_NUMBER"));
                    view.setIsDeletable(rs.getString("IS_DELETABLE"));
                    view.setDefiner(rs.getString("VIEW_DEFINER"));
                    view.setRoundingMode(rs.getString("ROUNDING_MODE"));

                    viewMap.put(view.getObjectName(), view);
                }
                return viewMap;
            }
        });
    }

    /**
     * Query Sequence Mapping
     */
    @Override
    public Map<String, Db2IbmiSequence> querySequenceMapping(final AbstractSchema schema) throws SQLException
    {
        // One row per sequence, keyed by SEQUENCE_NAME in result order; numeric bounds, start,
        // increment and cache use BigDecimal so values keep their exact digits whatever their
        // size.
        String sql = this.sqlMapper.getSql("getSequences");
        Object[] args = { getSchemaName() };
        return this.jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, Db2IbmiSequence>()
        {
            @Override
            public Map<String, Db2IbmiSequence> extract(ResultSet rs) throws SQLException
            {
                Map<String, Db2IbmiSequence> sequenceMap = new LinkedHashMap<String, Db2IbmiSequence>();
                while (rs.next())
                {
                    Db2IbmiSequence sequence = new Db2IbmiSequence((Db2IbmiSchema)schema);
                    sequence.setObjectName(rs.getString("SEQUENCE_NAME"));
                    sequence.setMaxValue(rs.getBigDecimal("MAXIMUM_VALUE"));
                    sequence.setMinValue(rs.getBigDecimal("MINIMUM_VALUE"));
                    sequence.setIncrement(rs.getBigDecimal("INCREMENT"));
                    sequence.setCycle(rs.getString("CYCLE_OPTION"));
                    sequence.setCache(rs.getBigDecimal("CACHE"));
                    sequence.setOrder(rs.getString("ORDER"));
                    sequence.setDataType(rs.getString("DATA_TYPE"));
                    // NUMERIC_PRECISION is stored as a string here, unlike the int read for column
                    // precision.
                    sequence.setNumericPrecision(rs.getString("NUMERIC_PRECISION"));
                    sequence.setUserDefinedTypeSchema(rs.getString("USER_DEFINED_TYPE_SCHEMA"));
                    sequence.setUserDefinedTypeName(rs.getString("USER_DEFINED_TYPE_NAME"));
                    sequence.setStart(rs.getBigDecimal("START"));
                    sequence.setMaxAssignedVal(rs.getBigDecimal("MAXASSIGNEDVAL"));
                    sequence.setSequenceDefiner(rs.getString("SEQUENCE_DEFINER"));
                    sequence.setSequenceCreated(rs.getString("SEQUENCE_CREATED"));
                    sequence.setLastAlteredTimestamp(rs.getString("LAST_ALTERED_TIMESTAMP"));
                    sequence.setSequenceText(rs.getString("SEQUENCE_TEXT"));
                    sequence.setLongComment(rs.getString("LONG_COMMENT"));
                    sequence.setSystemSeqSchema(rs.getString("SYSTEM_SEQ_SCHEMA"));
                    sequence.setSystemSeqName(rs.getString("SYSTEM_SEQ_NAME"));
                    sequence.setIaspNumber(rs.getString("IASP_NUMBER"));

                    sequenceMap.put(sequence.getObjectName(), sequence);
                }
                return sequenceMap;
            }
        });
    }

    /**
     * Query Trigger Mapping
     */
    @Override
    public Map<String, Db2IbmiTrigger> queryTriggerMapping(final AbstractSchema schema) throws SQLException
    {
        // Triggers are fetched for the whole schema in one query rather than per table; the table
        // each one belongs to is kept in its event object schema and table fields.
        String sql = this.sqlMapper.getSql("getTriggers");
        Object[] args = { getSchemaName() };
        return this.jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, Db2IbmiTrigger>()
        {
            @Override
            public Map<String, Db2IbmiTrigger> extract(ResultSet rs) throws SQLException
            {
                Map<String, Db2IbmiTrigger> triggerMap = new LinkedHashMap<String, Db2IbmiTrigger>();
                while (rs.next())
                {
                    Db2IbmiTrigger trigger = new Db2IbmiTrigger((Db2IbmiSchema)schema);
                    trigger.setObjectName(rs.getString("TRIGGER_NAME"));
                    trigger.setEventManipulation(rs.getString("EVENT_MANIPULATION"));
                    trigger.setEventObjectSchema(rs.getString("EVENT_OBJECT_SCHEMA"));
                    trigger.setEventObjectTable(rs.getString("EVENT_OBJECT_TABLE"));
                    trigger.setActionOrder(rs.getString("ACTION_ORDER"));
                    trigger.setActionCondition(rs.getString("ACTION_CONDITION"));
                    trigger.setActionStatement(rs.getString("ACTION_STATEMENT"));
                    trigger.setActionOrientation(rs.getString("ACTION_ORIENTATION"));
                    trigger.setActionTiming(rs.getString("ACTION_TIMING"));
                    trigger.setTriggerMode(rs.getString("TRIGGER_MODE"));
                    trigger.setActionReferenceOldRow(rs.getString("ACTION_REFERENCE_OLD_ROW"));
                    trigger.setActionReferenceNewRow(rs.getString("ACTION_REFERENCE_NEW_ROW"));
                    trigger.setActionReferenceOldTable(rs.getString("ACTION_REFERENCE_OLD_TABLE"));
                    trigger.setActionReferenceNewTable(rs.getString("ACTION_REFERENCE_NEW_TABLE"));
                    trigger.setSqlPath(rs.getString("SQL_PATH"));
                    trigger.setCreated(rs.getString("CREATED"));
                    trigger.setTriggerProgramName(rs.getString("TRIGGER_PROGRAM_NAME"));
                    trigger.setTriggerProgramLibrary(rs.getString("TRIGGER_PROGRAM_LIBRARY"));
                    trigger.setOperative(rs.getString("OPERATIVE"));
                    trigger.setEnabled(rs.getString("ENABLED"));
                    trigger.setThreadsafe(rs.getString("THREADSAFE"));
                    trigger.setMultithreadedJobAction(rs.getString("MULTITHREADED_JOB_ACTION"));
                    trigger.setAllowRepeatedChange(rs.getString("ALLOW_REPEATED_CHANGE"));
                    trigger.setTriggerUpdateCondition(rs.getString("TRIGGER_UPDATE_CONDITION"));
                    trigger.setTriggerDefiner(rs.getString("TRIGGER_DEFINER"));
                    trigger.setTriggerText(rs.getString("TRIGGER_TEXT"));
                    trigger.setLongComment(rs.getString("LONG_COMMENT"));
                    trigger.setRoundingMode(rs.getString("ROUNDING_MODE"));
                    trigger.setSystemTriggerSchema(rs.getString("SYSTEM_TRIGGER_SCHEMA"));
                    trigger.setSystemEventObjectSchema(rs.getString("SYSTEM_EVENT_OBJECT_SCHEMA"));
                    trigger.setSystemEventObjectTable(rs.getString("SYSTEM_EVENT_OBJECT_TABLE"));
                    // Triggers are keyed by TRIGGER_NAME in result order; a repeated name replaces
                    // the earlier trigger while keeping its original position.
                    triggerMap.put(trigger.getObjectName(), trigger);
                }
                return triggerMap;
            }
        });
    }

}
